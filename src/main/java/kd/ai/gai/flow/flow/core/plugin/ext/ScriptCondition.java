/*
 * Tests a flow condition by evaluating a compiled script against the execution and passing the
 * value to D.x for the boolean answer. compile(scope) does nothing because compilation already
 * happened in the constructor.
 */
package kd.ai.gai.flow.flow.core.plugin.ext;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.Condition;

/**
 * JavaScript 条件
 */
public final class ScriptCondition implements Condition {
    private ScriptProxy proxy;

    public ScriptCondition(String script) {
        // Without a context, the script is compiled with a new empty map.
        this.proxy = new ScriptProxy(script, new HashMap<String, Object>());
    }

    /**
     * @param script 脚本
     * @param ctx 上下文
     */
    public ScriptCondition(String script, Map<String, Object> ctx) {
        this.proxy = new ScriptProxy(script, ctx);
    }

    public void compile(VariableScope scope) {
    }

    public boolean test(Execution e) {
        Object value = proxy.invoke(e);

        return D.x(value);
    }

    public String toString() {
        return proxy.toString();
    }
}
