/*
 * Script function "toBinary" that takes exactly one argument and wraps its bytes in a
 * BinaryString; null gives null and a BinaryString passes through unchanged.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.BinaryString;

public class ToBinary implements NativeFunction {

    @Override
    public String name() {
        return "toBinary";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object v = args[0];
            if (v == null) {
                return null;
            }
            if (v instanceof BinaryString) {
                return v;
            }
            // Other values are turned into bytes by BinaryString.toBytes, with 0 as its second
            // argument.
            return new BinaryString(BinaryString.toBytes(v, 0));
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
