/*
 * Script function "lower" that lower-cases the string form of its single argument; it returns null
 * for null and rejects any other argument count.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.util.Locale;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class ToLowerCase implements NativeFunction {

    @Override
    public String name() {
        return "lower";
    }
    
    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object v = args[0];
            if (v == null) {
                return null;
            }
            String s = v.toString();
            // Locale.ENGLISH keeps the result independent of the default locale; a Turkish locale,
            // for example, would map "I" to a dotless i.
            return s.toLowerCase(Locale.ENGLISH);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
