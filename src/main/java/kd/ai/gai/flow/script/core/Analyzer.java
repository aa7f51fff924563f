package kd.ai.gai.flow.script.core;

import javax.script.ScriptException;

/**
 * Turns a statement into an evaluator, or into another statement for the next analyzer. The
 * engine runs its analyzers in ascending priority.
 */
public interface Analyzer {

    /**
     * The 'default' key of mapping, routing and switch.
     */
    Object DEFAULT = new Object() {
        @Override
        public String toString() {
            return "default";
        }
    };

    Object analyze(Statement statement) throws ScriptException;

    int priority();
}
