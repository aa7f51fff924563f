/*
 * Script function "replace" that takes exactly three arguments (source, target, replacement). It
 * picks one of three ways by length: a char-for-char replace, a manual scan when only the target
 * is one character, and String.replaceAll otherwise.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

public class Replace implements NativeFunction {

    @Override
    public String name() {
        return "replace";
    }
    
    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        // Any other argument count is rejected with IllegalArgumentException.
        if (args.length == 3) {
            return replace(args);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

    private Object replace(Object[] args) {
        Object src = args[0];
        if (src == null) {
            return "";
        }
        String text = src.toString();
        String _old = args[1].toString();
        String _new = args[2].toString();
        // Targets longer than one character, and an empty target, reach replaceAll, so they are
        // read as a regular expression and the replacement as a regex replacement string.
        if (_old.length() == 1) {
            if (_new.length() == 1) {
                return text.replace(_old.charAt(0), _new.charAt(0));
            }
            return replace(text, _old, _new);
        }
        return text.replaceAll(_old, _new);
    }

    /**
     * Replaces every occurrence of the single character in _old with the whole _new string, and an
     * empty _new deletes it; for example "a-b-c" with "-" and "" gives "abc".
     */
    private Object replace(String text, String _old, String _new) {
        char expected = _old.charAt(0);
        // The extra 20 only pre-sizes the buffer for replacements that lengthen the text.
        StringBuilder sb = new StringBuilder(text.length() + 20);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == expected) {
                sb.append(_new);
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
