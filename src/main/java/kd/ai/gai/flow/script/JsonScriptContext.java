/*
 * Script context whose lookups never return null: an unbound name becomes a placeholder that
 * prints as the name, and property access on it extends the dotted path. Values present in the
 * bindings are returned unchanged; the placeholder accepts no writes and reports no properties.
 */
package kd.ai.gai.flow.script;

import java.util.Map;

import kd.ai.gai.flow.script.context.Context;

/**
 * 生成 JSON 时使用的脚本上下文。
 * 
 * 本上下文针对模板解析而设计。对于通过参数传入的值，将直接使用该值；模板解析产生的值，输出时产生忽略。
 * 
 *
 */
public class JsonScriptContext extends LifeScriptContext {

    public JsonScriptContext() {
        super();
    }

    public JsonScriptContext(Map<String, Object> bindings) {
        super(bindings);
    }

    public JsonScriptContext(Context ctx) {
        super(ctx);
    }

    @Override
    public Object getAttribute(String name) {
        return getAttribute(name, 0);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        final Object value = super.getAttribute(name, scope);
        // A name bound to null gets a placeholder too.
        if (value == null) {
            return new JsonIdentifier(name);
        }
        return value;
    }

    /**
     * 用来代替未识别标识符，以支持图中的模板字符串。
     * 
     *
     */
    private static class JsonIdentifier implements Context {

        private String id;

        private JsonIdentifier(String id) {
            super();
            this.id = id;
        }

        @Override
        public Object get(String property) {
            // Example: unbound a, then .b and .c, yield placeholders printing a.b and a.b.c.
            return new JsonIdentifier(this.id + '.' + property);
        }

        @Override
        public String toString() {
            return id;
        }

        @Override
        public boolean set(String property, Object value) {
            return false;
        }

        @Override
        public boolean contains(String property) {
            return false;
        }
    }
}
