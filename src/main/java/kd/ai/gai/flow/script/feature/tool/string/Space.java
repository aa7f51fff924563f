/*
 * Script function "space" that builds a run of one repeated character: the first argument gives
 * the count, and the first character of an optional second argument replaces the default blank.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class Space implements NativeFunction {

    @Override
    public String name() {
        return "space";
    }
    
    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        // Zero arguments are rejected with IllegalArgumentException, and arguments past the second
        // are ignored.
        if (args.length >= 1) {
            int len = ((Number) args[0]).intValue();
            char c = args.length == 1 ? ' ' : args[1].toString().charAt(0);
            return newValue(len, c);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

    /**
     * Returns a StringBuilder holding len copies of c; for example 3 and '-' give "---", and len 0
     * gives an empty builder.
     */
    public static Object newValue(int len, char c) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(c);
        }
        return sb;
    }

}
