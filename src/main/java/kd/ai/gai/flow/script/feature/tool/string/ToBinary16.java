/*
 * Script function "toBinary16" whose static cast turns one value into a BinaryString. It tries, in
 * order, a UUID string, a 32-character hex string, and last a short UTF-8 text padded to 16 bytes.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.BinaryString;
import kd.ai.gai.flow.script.encoding.Encoding;
import kd.ai.gai.flow.script.encoding.Hex;
import kd.ai.gai.flow.script.misc.UuidUtil;

public class ToBinary16 implements NativeFunction {

    @Override
    public String name() {
        return "toBinary16";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            return cast(args[0]);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }
    
    /**
     * Public and static so other code can reuse the conversion; a value that fits none of the
     * three forms throws IllegalArgumentException.
     */
    public static BinaryString cast(Object v) {
        if (v == null) {
            return null;
        }
        else if (v instanceof BinaryString) {
            return (BinaryString) v;
        }
        String s = v.toString();
        if (UuidUtil.isUuid(s)) {
            return new BinaryString(UuidUtil.toBytes(UuidUtil.toUUID(s)));
        }
        // 32 hex digits decode to exactly 16 bytes.
        if (s.length() == 32 && Hex.isHexString(s)) {
            return new BinaryString(Encoding.HEX.decode(s.getBytes(D.UTF_8)));
        }
        byte[] bytes = Encoding.stringToUtf8(s);
        // Text of fewer than 16 UTF-8 bytes is padded with bytes equal to its length; for example
        // "abc" becomes its 3 bytes followed by 13 bytes of value 3. Text of 16 bytes or more is
        // rejected.
        if (bytes.length < 16) {
            byte[] tmp = new byte[16];
            System.arraycopy(bytes, 0, tmp, 0, bytes.length);
            for (int i = bytes.length; i < tmp.length; i++) {
                tmp[i] = (byte) bytes.length;
            }
            return new BinaryString(tmp);
        }
        throw new IllegalArgumentException("'" + s + "' is an invalid binary16 string.");
    }

}
