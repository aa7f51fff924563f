/*
 * Script function "URLEncode" that form-encodes text with URLEncoder: in UTF-8 with one argument,
 * or in the charset named by a second argument. Any other argument count is rejected.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.script.ScriptContext;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.core.NativeFunction;

public class URLEncode implements NativeFunction {

    private static final String UTF_8 = "UTF-8";

    @Override
    public String name() {
        return "URLEncode";
    }
    
    @Override
    public final String call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object o = args[0];
            // With one argument, a null value gives null.
            if (o == null) return null;
            String s = o.toString();
            try {
                // URLEncoder writes spaces as "+" and reserved characters as "%XX"; for example "a
                // b," gives "a+b%2C".
                return URLEncoder.encode(s, UTF_8);
            }
            catch (UnsupportedEncodingException e) {
                throw CommonError.INVALID_CHARSET.create(e, UTF_8);
            }
        }
        if (args.length == 2) {
            Object o = args[0];
            // With two arguments, a null value gives an empty string instead.
            if (o == null) return "";
            String s = o.toString();
            String charset = (String) args[1];
            try {
                return URLEncoder.encode(s, charset);
            }
            catch (UnsupportedEncodingException e) {
                // An unknown charset name is rethrown as CommonError.INVALID_CHARSET carrying that
                // name.
                throw CommonError.INVALID_CHARSET.create(e, charset);
            }
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
