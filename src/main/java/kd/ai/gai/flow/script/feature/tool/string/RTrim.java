/*
 * Removes trailing characters whose code is at most a space, the same test String.trim uses, so
 * "ab \t\n" gives "ab". Null gives the empty string, and any argument count other than one throws
 * IllegalArgumentException.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * Like trim, but only at the end of the text.
 */
public class RTrim implements NativeFunction {

    @Override
    public String name() {
        return "rtrim";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object v = args[0];
            if (v == null) {
                return "";
            }
            String s = v.toString();
            int end = s.length();
            while (end > 0 && s.charAt(end - 1) <= ' ') {
                end--;
            }
            return s.substring(0, end);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
