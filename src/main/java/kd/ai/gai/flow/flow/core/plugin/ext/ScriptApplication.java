/*
 * Wraps a script as an Application. The script is compiled once into a ScriptProxy when the object
 * is constructed, and each invoke evaluates it against the given execution. Breakpoint attach and
 * detach are forwarded to InlineScriptDebuggerAction with the compiled program, so the debugger
 * can act inside the inline script.
 */
package kd.ai.gai.flow.flow.core.plugin.ext;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.flow.debugger.DebuggerAction;
import kd.ai.gai.flow.debugger.InlineScriptDebuggerAction;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.Application;

/**
 * 脚本处理扩展
 */
public final class ScriptApplication implements Application, DebuggerAction {
    private ScriptProxy proxy;

    public ScriptApplication(String script) {
        // Uses a new empty context map when no context is given.
        this(script, new HashMap<String, Object>());
    }

    /**
     * @param script 脚本
     * @param ctx 上下文
     */
    public ScriptApplication(String script, Map<String, Object> ctx) {
        this.proxy = new ScriptProxy(script, ctx);
    }

    /**
     * Does nothing, because the script was already compiled in the constructor.
     */
    public void compile(VariableScope scope) {
    }

    public void invoke(Execution e) {
        proxy.invoke(e);
    }

    public String toString() {
        return proxy.toString();
    }

    @Override
    public void onAttachBreakpoint() {
        InlineScriptDebuggerAction.onAttachBreakpoint(proxy.getScript().getProgram());
    }

    @Override
    public void onDetachBreakpoint() {
        InlineScriptDebuggerAction.onDetachBreakpoint(proxy.getScript().getProgram());
    }
}
