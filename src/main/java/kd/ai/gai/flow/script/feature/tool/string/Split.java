/*
 * Script function "split" that splits the string form of the first argument with String.split; the
 * separator defaults to a comma and the limit to Integer.MAX_VALUE, and null yields an empty
 * array.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class Split implements NativeFunction {
    
    @Override
    public String name() {
        return "split";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length >= 1) {
            Object v = args[0];
            if (v == null) {
                return new String[0];
            }
            // The separator is a regular expression, so characters such as "." or "|" must be
            // escaped.
            String s = args.length < 2 ? "," : args[1].toString();
            // A positive limit keeps trailing empty strings; for example "a,b,," gives
            // ["a","b","",""].
            int limit = args.length < 3 ? Integer.MAX_VALUE : ((Number) args[2]).intValue();
            return v.toString().split(s, limit);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }
    
}
