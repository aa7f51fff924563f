/*
 * Tool kit for string values: its constructor registers the string script functions, isFor picks
 * which runtime objects it serves, and call turns a single value into a String. Conversion order
 * matters: null first, then byte arrays decoded with a charset, then date-times formatted with the
 * shared Json pattern, and toString for everything else.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Date;

import javax.script.ScriptContext;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.misc.Json;
import kd.ai.gai.flow.script.core.AbstractToolKit;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.number.ToCapital;

public class StringToolKit extends AbstractToolKit implements NativeFunction {

    /**
     * Shared instance of the collator-based comparator, for ordering strings.
     */
    public static final Comparator<String> COMPARATOR = new StringComparator();

    /**
     * Registers one instance of each string function on the kit; ToCapital is taken from the
     * number tool package.
     */
    public StringToolKit() {
        register(new IndexOf());
        register(new LastIndexOf());
        register(new Split());
        register(new Join());
        register(new Trim());
        register(new Substring());
        register(new ValueOf());
        register(new ToString());
        register(new GetBytes());
        register(new GetBytes2());
        register(new ToBinary());
        register(new ToLowerCase());
        register(new ToUpperCase());
        register(new IsQname());
        register(new Left());
        register(new Right());
        register(new HourMinute());
        register(new HourMinute2());
        register(new URLEncode());
        register(new URLDecode());
        register(new HTMLEncode());
        register(new Space());
        register(new Replace());
        register(new Lpad());
        register(new Rpad());
        register(new RTrim());
        register(new ToCapital());
        register(new ToBinary16());
        register(new FromBinary16());
        register(new XmlDocCreator());
        register(new XmlDocParser());
        register(new FormatJson());
        register(new ParseJson());
        register(new Xml2Json());
        register(new Json2Xml());
        register(new PrettyXml());
        register(new PseudoBase64Decode());
        register(new PseudoBase64Encode());
        register(new Json2XmlWithAttribute());
        register(new Xml2JsonWithAttribute());
    }
    
    @Override
    public boolean isFor(Object object) {
        // Only String, StringBuilder and StringBuffer match; other CharSequence types do not.
        return object instanceof String || object instanceof StringBuilder || object instanceof StringBuffer;
    }
    
    @Override
    public String call(ScriptContext ctx, Object[] args) {
        Object v = args[0];
        if (v == null) {
            return "";
        }
        if (v instanceof byte[]) {
            // The charset is read only when exactly two arguments are passed; with one argument or
            // more than two, UTF-8 is used.
            String charset = args.length == 2 ? (String) args[1] : "UTF-8";
            try {
                return new String((byte[]) v, charset);
            }
            catch (UnsupportedEncodingException e) {
                // An unknown charset name is rethrown as CommonError.INVALID_CHARSET carrying that
                // name.
                throw CommonError.INVALID_CHARSET.create(e, charset);
            }
        }
        // The Date cast requires Json.isDateTime to accept only Date values; the formatter comes
        // from a get() on Json.DATE_TIME_FORMAT at each call.
        if (Json.isDateTime(v)) {
            return Json.DATE_TIME_FORMAT.get().format((Date) v);
        }
        return v.toString();
    }

}
