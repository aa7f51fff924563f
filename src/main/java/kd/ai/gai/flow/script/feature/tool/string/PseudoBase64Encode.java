/*
 * Script function that encodes its first argument with PseudoBase64.encode and turns a null
 * argument into an empty string; its registered name comes from toString.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.encoding.PseudoBase64;

public class PseudoBase64Encode implements NativeFunction {

    @Override
    public String name() {
        return toString();
    }
    
    @Override
    public String toString() {
        return "PseudoBase64Encode";
    }
    
    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        // A first argument that is not a CharSequence fails this cast with ClassCastException; it
        // is never converted.
        CharSequence s = (CharSequence) args[0];
        return s == null ? "" : PseudoBase64.encode(s.toString());
    }

}
