/*
 * Script function "URLDecode" that decodes form-encoded text with URLDecoder: in UTF-8 with one
 * argument, or in the charset named by a second argument. A null value gives null, and any other
 * argument count is rejected.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.script.ScriptContext;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.core.NativeFunction;

public class URLDecode implements NativeFunction {

    private static final String UTF_8 = "UTF-8";

    @Override
    public String name() {
        return "URLDecode";
    }
    
    @Override
    public final String call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            Object o = args[0];
            if (o == null) return null;
            String s = o.toString();
            try {
                // URLDecoder turns "+" into a space and "%XX" sequences into bytes of the charset;
                // for example "a+b%2C" gives "a b,".
                return URLDecoder.decode(s, UTF_8);
            }
            catch (UnsupportedEncodingException e) {
                throw CommonError.INVALID_CHARSET.create(e, UTF_8);
            }
        }
        if (args.length == 2) {
            Object o = args[0];
            if (o == null) return null;
            String s = o.toString();
            // The charset argument is cast to String, so it must already be text.
            String charset = (String) args[1];
            try {
                return URLDecoder.decode(s, charset);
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
