/*
 * Script function "trim" that strips leading and trailing characters up to U+0020 from the string
 * form of its single argument; null gives "" and any other argument count is rejected.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class Trim implements NativeFunction {
    
    @Override
    public String name() {
        return "trim";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object v = args[0];
            if (v == null) {
                return "";
            }
            return v.toString().trim();
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
