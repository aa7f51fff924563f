/*
 * Implements eval(x): the operand is evaluated at run time, and a string result is compiled as a
 * new script with a copy of the parse-time context, then run in a fresh context built from the
 * caller's bindings.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Statement;

public class Eval implements Constructor {

    @Override
    public String name() {
        return "eval";
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        final Object script = pos.getOperand(statement, 0);
        final LifeScriptEngine engine = statement.getEngine();
        // Context map captured at parse time. Each compile copies it, so anything the compile adds
        // goes into the copy rather than this map, while the values themselves stay shared.
        final Map<String, Object> context = statement.getContext();
        return new Evaluator() {

            @Override
            public String toString() {
                return "eval(" + script + ")";
            }

            @Override
            public Object eval(ScriptContext ctx) {
                Object value = Util.eval(ctx, script);
                // An Evaluator result runs directly in the current context and null yields null;
                // only other values are turned into source text with toString.
                if (value instanceof Evaluator) {
                    return ((Evaluator) value).eval(ctx);
                } else if (value == null) {
                    return null;
                }
                // Compiles on every evaluation; nothing is cached between calls.
                CompiledScript compiled = compile(engine, context, value.toString());
                LifeScriptContext newCtx = new LifeScriptContext(ctx.getBindings(0));
                return evalScript(compiled, newCtx, statement.line());
            }

            private Object evalScript(CompiledScript compiled, LifeScriptContext newCtx, int line) {
                try {
                    return compiled.eval(newCtx);
                } catch (Throwable e) {
                    // The error is first tagged with this statement's line, then wrapped as a
                    // runtime error.
                    Util.rewrite(this, e, line);
                    throw CommonError.SCRIPT_RUNTIME_ERROR.wrap(e);
                }
            }

            private CompiledScript compile(LifeScriptEngine engine, Map<String, Object> context, String s) {
                try {
                    Map<String, Object> dupContext = new HashMap<>(context.size());
                    dupContext.putAll(context);
                    // 动态语句和用户程序共享同一些上下文
                    StringReader reader = new StringReader(s);
                    return engine.compile(reader, dupContext);
                } catch (ScriptException e) {
                    // Grammar errors carry both the message and the source text that failed.
                    throw CommonError.SCRIPT_GRAMMAR_ERROR.create(e, e.getMessage(), s);
                }
            }
        };
    }
}
