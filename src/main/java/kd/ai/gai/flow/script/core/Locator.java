package kd.ai.gai.flow.script.core;

import javax.script.ScriptContext;

/**
 * Finds the target of an assignment through a call: {@code f(args) = value}.
 */
public interface Locator {

    Storer loc(ScriptContext ctx, Object[] args);
}
