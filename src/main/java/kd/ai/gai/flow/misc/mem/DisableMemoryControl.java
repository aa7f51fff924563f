/*
 * Script function that switches memory checks off for the calling context; it casts the context to
 * LifeScriptContext, so it works only there.
 */
package kd.ai.gai.flow.misc.mem;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * DisableMemoryControl(): turns memory control off for the running script context.
 */
public class DisableMemoryControl implements NativeFunction {

    @Override
    public String name() {
        return "DisableMemoryControl";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        ((LifeScriptContext) ctx).setMemoryControlEnabled(false);
        // The script gets null, as there is nothing to return.
        return null;
    }
}
