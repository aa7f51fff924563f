package kd.ai.gai.flow.script.encoding;

import java.util.Base64;

import kd.ai.gai.flow.dt.D;

/**
 * Base64 of the UTF-8 text in the URL-safe alphabet ('-' and '_' for '+' and '/') without '='
 * padding, so the result can go into a URL or a file name as it is.
 */
public class PseudoBase64 {

    public static String encode(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(D.UTF_8));
    }

    public static String decode(String s) {
        return new String(Base64.getUrlDecoder().decode(s), D.UTF_8);
    }
}
