/*
 * Script function that switches memory checks on for the calling context; it casts the context to
 * LifeScriptContext, so it works only there.
 */
package kd.ai.gai.flow.misc.mem;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * EnableMemoryControl(): turns memory control on for the running script context.
 */
public class EnableMemoryControl implements NativeFunction {

    @Override
    public String name() {
        return "EnableMemoryControl";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        ((LifeScriptContext) ctx).setMemoryControlEnabled(true);
        // The script gets null, as there is nothing to return.
        return null;
    }
}
