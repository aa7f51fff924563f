/*
 * Runs a script as an event listener. The script is compiled once at construction and evaluated on
 * each execute, and its return value is discarded.
 */
package kd.ai.gai.flow.flow.core.plugin.ext;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.plugin.Listener;

/**
 * JavaScript 监听器
 */
public final class ScriptListener implements Listener {
    private ScriptProxy proxy;

    public ScriptListener(String script) {
        this.proxy = new ScriptProxy(script);
    }

    public String toString() {
        return proxy.toString();
    }

    public void execute(Execution e) {
        proxy.invoke(e);
    }
}
