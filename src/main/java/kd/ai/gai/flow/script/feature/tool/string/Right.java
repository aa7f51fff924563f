/*
 * Script function "right" that returns the last n characters of a CharSequence, where n is the int
 * value of the second argument.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class Right implements NativeFunction {

    @Override
    public String name() {
        return "right";
    }
    
    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        CharSequence cs = (CharSequence) args[0];
        int len = ((Number) args[1]).intValue();
        int start = cs.length() - len;
        // When n is at least the length, for example "abc" with 5, the original object is returned
        // as is, not a String copy.
        if (start <= 0) {
            return cs;
        }
        return cs.subSequence(start, cs.length()).toString();
    }

}
