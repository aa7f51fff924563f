package kd.ai.gai.flow.script.feature.tool.string;

import java.util.regex.Pattern;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * Whether a text is an XML qualified name: a name, optionally behind a prefix and a colon, such as
 * "order" or "soap:Body". Null gives false.
 */
public class IsQname implements NativeFunction {

    private static final String NAME = "[\\p{L}_][\\p{L}\\p{N}_.\\-]*";

    private static final Pattern QNAME = Pattern.compile("(" + NAME + ":)?" + NAME);

    @Override
    public String name() {
        return "isQname";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            return args[0] != null && QNAME.matcher(args[0].toString()).matches();
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
