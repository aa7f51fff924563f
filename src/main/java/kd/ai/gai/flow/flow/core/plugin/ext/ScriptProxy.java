/*
 * Holds a script's source text together with its compiled Script. Compilation runs once in the
 * constructor, and every invoke evaluates that same compiled Script against the execution.
 * toString gives a short one-line preview of the source.
 */
package kd.ai.gai.flow.flow.core.plugin.ext;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.misc.mem.ObjectSizeIgnored;
import kd.ai.gai.flow.script.Script;

/**
 * 脚本扩展代理，持有脚本文本及其编译结果
 */
public final class ScriptProxy implements ObjectSizeIgnored {
    private String text;
    private Script script;

    /**
     * @param text 扩展脚本
     */
    public ScriptProxy(String text) {
        this(text, new HashMap<String, Object>());
    }

    /**
     * @param text 扩展脚本
     * @param ctx 上下文
     */
    public ScriptProxy(String text, Map<String, Object> ctx) {
        this.text = text;
        this.script = Script.compile(text, ctx);
    }

	/**
	 * @return 脚本
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * @return 脚本程序
	 */
	public Script getScript() {
		return this.script;
	}

    /**
     * 执行脚本
     * @param e 执行实例
     * @return 脚本结果
     */
    public Object invoke(Execution e) {
        return script.eval(e);
    }

    public String toString() {
        String text = this.text;

        // 截断Text
        final int len = 50;
        if (text.length() > len) {
            text = text.substring(0, len) + "...";
        }

        text = text.replace('\n', ' ');
        text = text.replace('\r', ' ');
        return "js: {" + text + "}";
    }
}
