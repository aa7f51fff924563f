/*
 * Adapts a script Context to the javax.script Bindings map, so lookups and writes try the Context
 * first and fall back to entries kept in the binding's own HashMap.
 */
package kd.ai.gai.flow.script;

import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;

import kd.ai.gai.flow.script.context.Context;

public class ScriptBinding extends HashMap<String, Object> implements Bindings {

    private static final long serialVersionUID = -3761945461368557145L;

    private Context ctx;

    public static ScriptBinding getBindings() {
        return new ScriptBinding(Context.EMPTY);
    }

    public ScriptBinding(Context ctx) {
        this.ctx = ctx;
    }

    public Context getContext() {
        return ctx;
    }

    @Override
    public boolean containsKey(Object key) {
        String name = (String) key;
        if (ctx.contains(name)) {
            return true;
        }
        return super.containsKey(key);
    }

    /**
     * A non-null Context value wins; a name the Context contains but maps to null returns null
     * without reading the map; only names the Context lacks read the map.
     */
    @Override
    public Object get(Object key) {
        String name = (String) key;
        Object v = ctx.get(name);
        if (v != null) {
            return v;
        }
        if (ctx.contains(name)) {
            return null;
        }
        return super.get(key);
    }

    /**
     * A value the Context accepts is not stored in the map, and null is returned instead of any
     * previous value.
     */
    @Override
    public Object put(String name, Object value) {
        if (!ctx.set(name, value)) {
            return super.put(name, value);
        }
        return null;
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> toMerge) {
        for (Entry<? extends String, ? extends Object> entry : toMerge.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

}
