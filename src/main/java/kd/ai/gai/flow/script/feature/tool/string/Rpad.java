/*
 * Script function "rpad" that right-pads the first argument to a target length with the first
 * character of the second argument; null becomes "" and other objects use toString.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class Rpad implements NativeFunction {
    
    @Override
    public String name() {
        return "rpad";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        CharSequence cs;
        Object o = args[0];
        if (o == null) {
            cs = "";
        }
        else if (o instanceof CharSequence) {
            cs = (CharSequence) o;
        }
        else {
            cs = o.toString();
        }
        int len = ((Number) args[2]).intValue();
        // Nothing is truncated: a value already at or beyond the length in args[2] comes back
        // unchanged.
        if (len <= cs.length()) {
            return cs;
        }
        char c = args[1].toString().charAt(0);
        StringBuilder sb = new StringBuilder(len);
        sb.append(cs);
        for (int i = cs.length(); i < len; i++) {
            sb.append(c);
        }
        // Returns the StringBuilder itself; for example "ab", "*", 5 gives "ab***".
        return sb;
    }

}
