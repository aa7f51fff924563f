package kd.ai.gai.flow.script.encoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kd.ai.gai.flow.dt.D;

public class Hash {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(D.UTF_8));
            return Encoding.utf8ToString(Encoding.HEX.encode(b));
        } catch (NoSuchAlgorithmException e) {
            throw D.e(e);
        }
    }
}
