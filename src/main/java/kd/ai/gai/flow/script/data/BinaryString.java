package kd.ai.gai.flow.script.data;

import java.util.Arrays;

import kd.ai.gai.flow.script.encoding.Encoding;

/**
 * An immutable run of bytes; its text form is the bytes in hex.
 */
public final class BinaryString {

    private final byte[] bytes;

    public BinaryString(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Bytes of a value: byte arrays and binary strings as they are, anything else as the UTF-8 of
     * its text. A length above 0 cuts or zero-pads to that length.
     */
    public static byte[] toBytes(Object v, int length) {
        byte[] b;
        if (v instanceof byte[]) {
            b = (byte[]) v;
        } else if (v instanceof BinaryString) {
            b = ((BinaryString) v).bytes;
        } else {
            b = Encoding.stringToUtf8(v.toString());
        }
        return length > 0 ? Arrays.copyOf(b, length) : b;
    }

    public int getLength() {
        return bytes.length;
    }

    /**
     * A copy, so the value stays unchanged.
     */
    public byte[] getBytes() {
        return bytes.clone();
    }

    public BinaryString substring(int start, int end) {
        return new BinaryString(Arrays.copyOfRange(bytes, start, end));
    }

    @Override
    public String toString() {
        return Encoding.utf8ToString(Encoding.HEX.encode(bytes));
    }
}
