/*
 * Constructor for the "$$" template form. At analysis time it inspects the first operand and
 * returns an Evaluator that renders a Format against the running context's unmodifiable bindings.
 * A literal string operand is parsed once with the statement's context. Any other operand is
 * evaluated on each run, must yield a CharSequence, and is parsed anew against a copy of the
 * program context. Both evaluators cast the ScriptContext to LifeScriptContext, so they must run
 * inside one.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.format.Format;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Statement;

public class SmartString implements Constructor {

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        Object s = pos.getOperand(statement, 0);
        if (s instanceof String) {
            return createStaticFormat((String) s, statement.getContext());
        }
        return createDynamicFormat(s);
    }

    @Override
    public String name() {
        return "$$";
    }
    
    @Override
    public String toString() {
        return name();
    }
    
    /**
     * The operand is evaluated with Util.eval on every eval, so the template text can change
     * between runs, at the cost of parsing it each time.
     */
    private Object createDynamicFormat(Object s) {
        return new Evaluator() {
            @Override
            public Object eval(ScriptContext ctx) {
                Object format = Util.eval(ctx, s);
                if (format instanceof CharSequence) {
                    HashMap<String, Object> sctx = duplicateScriptContext(ctx);
                    Format fm = Format.parse(format.toString(), sctx);
                    Map<String, Object> binding = ((LifeScriptContext) ctx).getUnmodifiableBindings();
                    return fm.translate(binding);
                }
                // A template value that is not text is reported as an IscBizException with a
                // localized message naming the operand.
                throw new IscBizException(String.format(
                        ResManager.loadKDString("'%s'的值不是字符串，不能作为智能字符串模板。", "SmartString_1", "isc-iscb-util"), s));
            }

            // Format.parse gets a fresh HashMap copy of the program context, so any change made to
            // that map stays off the program's own context.
            private HashMap<String, Object> duplicateScriptContext(ScriptContext ctx) {
                Map<String, Object> map = ((LifeScriptContext) ctx).getProgram().getContext();
                HashMap<String, Object> sctx = new HashMap<>();
                sctx.putAll(map);
                return sctx;
            }
        };
    }
    
    private Object createStaticFormat(String s, Map<String, Object> ctx) {
        return new Evaluator() {
            // Parsed once when the evaluator is created, so every run reuses the same Format and
            // only the bindings differ.
            private Format format = Format.parse(s, ctx);

            @Override
            public Object eval(ScriptContext ctx) {
                Map<String, Object> binding = ((LifeScriptContext) ctx).getUnmodifiableBindings();
                return format.translate(binding);
            }
        };
    }
    
}
