/*
 * Answers a callback by exposing the callback arguments to a script, then passing the script's
 * return value to D.x to get the boolean result.
 */
package kd.ai.gai.flow.flow.core.plugin.ext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.Callback;

/**
 * 回调处理
 */
public final class ScriptCallback implements Callback {
    private ScriptProxy proxy;

    public ScriptCallback(String script) {
        this.proxy = new ScriptProxy(script);
    }

    public void compile(VariableScope scope) {
    }

    public boolean inject(Execution e, Object params) {
        // 回调参数以 {params} 属性提供给脚本
        e.setProperty("{params}", params);
        Object o = proxy.invoke(e);
        return D.x(o);
    }

    public String toString() {
        return proxy.toString();
    }
}
