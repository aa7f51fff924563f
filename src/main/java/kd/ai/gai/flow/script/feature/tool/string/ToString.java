/*
 * Script function "toString" whose static toString gives a display text for any value. Text stays
 * as is, Context and Repository objects use their "to_text" entry, arrays and collections become a
 * comma-joined list of their converted elements, timestamps use a fixed pattern, tagged maps use
 * their title, and everything else uses toString. Elements and titles are converted recursively
 * through the same method.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.context.Context;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Repository;

public class ToString implements NativeFunction {

    @Override
    public String name() {
        return TO_STRING;
    }
    
    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            return toString(args[0]);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

    public static String toString(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof CharSequence) {
            return v.toString();
        }
        // Context is read with get and Repository with getProperty; both fall back to the object's
        // own toString when "to_text" is missing or null.
        if (v instanceof Context) {
            Object text = ((Context) v).get("to_text");
            if (text != null) {
                return text.toString();
            }
            return v.toString();
        }
        if (v instanceof Repository) {
            Object text = ((Repository) v).getProperty("to_text");
            return (text == null) ? v.toString() : text.toString();
        }
        if (v instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            // Elements are joined with ", " and a null element becomes ""; for example [1, null,
            // "a"] gives "1, , a".
            int i = 0;
            for (Object o : (Object[]) v) {
                i = append(sb, i, o);
            }
            return sb.toString();
        }
        if (v instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Object o : (Collection<?>) v) {
                i = append(sb, i, o);
            }
            return sb.toString();
        }
        if (v instanceof Timestamp) {
            // A new SimpleDateFormat is built on each call, because that class is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(v);
        }
        if (v instanceof Map) {
            @SuppressWarnings("rawtypes")
            Map m = (Map) v;
            // A map counts as tagged if it has any of "_type", "value" or "entity"; without a
            // non-null "title" it falls through to toString.
            if (m.containsKey("_type") || m.containsKey("value") || m.containsKey("entity")) {
                Object title = m.get("title");
                if (title != null) {
                    return toString(title);
                }
            }
        }
        return v.toString();
    }

    /**
     * i only moves from 0 to 1 and acts as a first-element flag, so the separator goes before
     * every element except the first.
     */
    private static int append(StringBuilder sb, int i, Object o) {
        if (i > 0) {
            sb.append(", ");
        }
        else {
            i++;
        }
        sb.append(toString(o));
        return i;
    }
    
    private static final String TO_STRING = "toString";

}
