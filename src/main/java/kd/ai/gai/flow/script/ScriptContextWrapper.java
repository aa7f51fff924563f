/*
 * Exposes a javax.script ScriptContext as a Context: reads use getAttribute, and writes go to
 * engine scope through Util.set only when the wrapper is not read-only, which is the one-argument
 * default.
 */
package kd.ai.gai.flow.script;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.context.Context;

public class ScriptContextWrapper implements Context {

    private ScriptContext ctx;
    private boolean readOnly;

    public ScriptContextWrapper(ScriptContext ctx) {
        this(ctx, true);
    }

    public ScriptContextWrapper(ScriptContext ctx, boolean readOnly) {
        this.ctx = ctx;
        this.readOnly = readOnly;
    }

    @Override
    public Object get(String property) {
        return ctx.getAttribute(property);
    }

    @Override
    public boolean set(String property, Object value) {
        if (readOnly) {
            return false;
        }
        Util.set(ctx, property, value);
        return true;
    }

    /**
     * Always false, so a ScriptBinding over this wrapper reads its own map whenever getAttribute
     * returns null.
     */
    @Override
    public boolean contains(String property) {
        return false;
    }

}
