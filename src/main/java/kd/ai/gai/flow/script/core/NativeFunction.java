package kd.ai.gai.flow.script.core;

import javax.script.ScriptContext;

/**
 * A function callable from scripts; the arguments arrive evaluated, left to right.
 */
public interface NativeFunction extends Identifier {

    Object call(ScriptContext ctx, Object[] args);
}
