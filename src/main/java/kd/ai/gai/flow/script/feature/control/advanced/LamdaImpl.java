/*
 * Runs a lambda in the caller's own context. The current values of its parameter names and of '@'
 * are saved, the arguments are bound, the body is evaluated, and the saved values are put back
 * afterwards.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.NativeFunction;

final class LamdaImpl extends DebuggableContainer implements NativeFunction {

    private String[] params;

    public LamdaImpl(String[] params, Object body, int line) {
        super(body, line);
        this.params = params;
    }

    @Override
    public String name() {
        return "<anonymous>";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        ((LifeScriptContext) ctx).checkTimeout();
        Object[] bak = Util.backup(ctx, params);
        // '@' is saved separately because it is not among params.
        Object args_bak = Util.get(ctx, "@");
        try {
            Util.set(ctx, "@", args);
            Util.restore(ctx, params, args);
            return Util.eval(ctx, super.getBody(ctx));
        } finally {
            restore(ctx, bak);
            Util.set(ctx, "@", args_bak);
        }
    }

    private void restore(ScriptContext ctx, Object[] bak) {
        // 恢复参数
        Util.restore(ctx, params, bak);
        // 恢复控制量
        Util.clearSignal(ctx);
    }

    @Override
    public String toString() {
        return "<lamda>";
    }
}
