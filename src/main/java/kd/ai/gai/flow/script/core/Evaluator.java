package kd.ai.gai.flow.script.core;

import javax.script.ScriptContext;

/**
 * Analyzed code: anything that is not an Evaluator is a literal value.
 */
public interface Evaluator {

    Object eval(ScriptContext ctx);
}
