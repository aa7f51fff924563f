package kd.ai.gai.flow.script.core;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.util.DummyIdentifier;

/**
 * Turns a statement into an evaluator, or into another statement for the next analyzer. The
 * engine runs its analyzers in ascending priority.
 */
public interface Analyzer {

    /**
     * The 'default' key of mapping, routing and switch; in a map literal it is the key "default".
     */
    Object DEFAULT = new DummyIdentifier("default");

    Object analyze(Statement statement) throws ScriptException;

    int priority();
}
