/*
 * Runs a declared function. Each call checks the timeout, builds a new context holding the
 * arguments and evaluates the body there, so the body does not run in the caller's context.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.NativeFunction;

final class FunctionImpl extends DebuggableContainer implements NativeFunction {

    private String _name;
    private String[] params;
    private LifeScriptEngine engine;

    public FunctionImpl(LifeScriptEngine engine, String name, String[] params, Object body, int line) {
        super(body, line);
        this._name = name;
        this.params = params;
        this.engine = engine;
    }

    public LifeScriptEngine getEngine() {
        return engine;
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        LifeScriptContext sctx = (LifeScriptContext) ctx;
        sctx.checkTimeout();
        LifeScriptContext callCtx = prepare(args, sctx.isMemoryControlEnabled());
        // The program is copied so that breakpoints inside the body can still pause, since
        // DebugTrap needs it.
        callCtx.setProgram(sctx.getProgram());
        // The body is read through getBody, which may pause at the function's line.
        return Util.eval(callCtx, getBody(callCtx));
    }

    private LifeScriptContext prepare(Object[] args, boolean isMemoryControlEnabled) {
        LifeScriptContext ctx = new LifeScriptContext(isMemoryControlEnabled);
        // '@' holds the whole argument array; then each name in params is bound through
        // Util.restore.
        Util.set(ctx, "@", args);
        Util.restore(ctx, params, args);
        return ctx;
    }

    @Override
    public String toString() {
        return "function(" + _name + ")";
    }
}
