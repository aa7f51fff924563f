package kd.ai.gai.flow.script.encoding;

import java.util.HexFormat;

import kd.ai.gai.flow.dt.D;

/**
 * Byte encodings, with the text helpers the string tools share.
 */
public abstract class Encoding {

    /**
     * Hexadecimal digits, two per byte, in either case.
     */
    public static final Encoding HEX = new Encoding() {
        @Override
        public byte[] encode(byte[] src) {
            return HexFormat.of().formatHex(src).getBytes(D.UTF_8);
        }

        @Override
        public byte[] decode(byte[] src) {
            return HexFormat.of().parseHex(new String(src, D.UTF_8));
        }
    };

    public abstract byte[] encode(byte[] src);

    public abstract byte[] decode(byte[] src);

    public static byte[] stringToUtf8(String s) {
        return s.getBytes(D.UTF_8);
    }

    public static String utf8ToString(byte[] b) {
        return new String(b, D.UTF_8);
    }

    /**
     * Escapes the five characters that are markup in HTML, so "<a href='x'>" gives
     * "&lt;a href=&#39;x&#39;&gt;".
     */
    public static String encodeHTML(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
