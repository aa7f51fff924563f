/*
 * Implements eval2(x): like eval, but a string result is compiled with Script.compileSimpleScript
 * over a copy of the parse-time context, with no engine reference needed.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Statement;

public class Eval2 implements Constructor {

    @Override
    public String name() {
        return "eval2";
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        final Object script = pos.getOperand(statement, 0);
        final Map<String, Object> context = statement.getContext();
        return new Evaluator() {

            @Override
            public String toString() {
                return "eval2(" + script + ")";
            }

            @Override
            public Object eval(ScriptContext ctx) {
                Object value = Util.eval(ctx, script);
                // Evaluator results run directly in the caller's context and null yields null;
                // anything else is used as source via toString.
                if (value instanceof Evaluator) {
                    return ((Evaluator) value).eval(ctx);
                } else if (value == null) {
                    return null;
                }
                Map<String, Object> dupContext = new HashMap<>(context.size());
                dupContext.putAll(context);
                // Compilation sits outside the try, so its exceptions pass up unchanged rather
                // than being wrapped as runtime errors.
                Script compileSimpleScript = Script.compileSimpleScript(value.toString(), dupContext);
                // The script runs in a fresh context built from the caller's bindings, not in the
                // caller's context itself.
                LifeScriptContext newCtx = new LifeScriptContext(ctx.getBindings(0));
                try {
                    return compileSimpleScript.eval(newCtx);
                } catch (Throwable e) {
                    // Only failures while running are tagged with this statement's line and
                    // wrapped.
                    Util.rewrite(this, e, statement.line());
                    throw CommonError.SCRIPT_RUNTIME_ERROR.wrap(e);
                }
            }
        };
    }
}
