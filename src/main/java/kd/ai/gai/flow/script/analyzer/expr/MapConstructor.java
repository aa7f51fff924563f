package kd.ai.gai.flow.script.analyzer.expr;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;

/**
 * The analyzed literal {@code k1: v1, k2: v2}, written as a map in braces; keys and values are
 * analyzed, not evaluated. A name as a key stands for itself: {@code {a: 1}} has the key "a".
 */
public class MapConstructor implements Evaluator {

    private final Object[] keys;
    private final Object[] values;

    public MapConstructor(Object[] keys, Object[] values) {
        this.keys = keys;
        this.values = values;
    }

    public int size() {
        return keys.length;
    }

    public Object getKey(int i) {
        return keys[i];
    }

    public Object getValue(int i) {
        return values[i];
    }

    @Override
    public Object eval(ScriptContext ctx) {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i] instanceof Identifier ? ((Identifier) keys[i]).name() : Util.eval(ctx, keys[i]);
            map.put(key, Util.eval(ctx, values[i]));
        }
        return map;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.length; i++) {
            sb.append(i > 0 ? ", " : "").append(keys[i]).append(": ").append(values[i]);
        }
        return sb.append('}').toString();
    }
}
