/*
 * Script function "sub" that returns the part of a BinaryString or CharSequence between a start
 * index and an optional end index; the end defaults to the length.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.BinaryString;

public class Substring implements NativeFunction {

    @Override
    public String name() {
        return "sub";
    }
    
    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        int start = ((Number) args[1]).intValue();
        // BinaryString values go straight to their own substring, and their end is not clamped.
        if (args[0] instanceof BinaryString) {
            BinaryString bs = (BinaryString) args[0];
            int end = args.length < 3 ? bs.getLength() : ((Number) args[2]).intValue();
            return bs.substring(start, end);
        }
        CharSequence cs = (CharSequence) args[0];
        // A null first argument yields null, though args[1] must still be a number, since start is
        // read first.
        if (cs == null) {
            return null;
        }
        int end = args.length < 3 ? cs.length() : ((Number) args[2]).intValue();
        // An end past the length is clamped; for example "hello", 1, 10 gives "ello", and with
        // start 0 the original object is returned.
        if (end >= cs.length()) {
            if (start == 0) {
                return cs;
            }
            end = cs.length();
        }
        return cs.subSequence(start, end);
    }

}
