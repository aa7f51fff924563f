package kd.ai.gai.flow.format;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.script.Script;

/**
 * A text template: each ${expression} is a script expression, compiled once against the compile
 * context given to parse and evaluated over the bindings given to translate. The rest is literal
 * text, and a "${" without its "}" is literal too.
 */
public class Format {

    /**
     * Literal Strings and compiled Scripts, in template order.
     */
    private final List<Object> parts = new ArrayList<>();

    public static Format parse(String template, Map<String, Object> compileCtx) {
        Format f = new Format();
        int from = 0;
        int start;
        int end;
        while ((start = template.indexOf("${", from)) >= 0 && (end = template.indexOf('}', start + 2)) >= 0) {
            if (start > from) {
                f.parts.add(template.substring(from, start));
            }
            f.parts.add(Script.compile(template.substring(start + 2, end), compileCtx));
            from = end + 1;
        }
        if (from < template.length() || f.parts.isEmpty()) {
            f.parts.add(template.substring(from));
        }
        return f;
    }

    /**
     * The filled-in text; a null value adds nothing. A template that is one ${expression} and
     * nothing else gives the expression's value as it is, not as text.
     */
    public Object translate(Map<String, Object> bindings) {
        if (parts.size() == 1 && parts.get(0) instanceof Script) {
            return ((Script) parts.get(0)).eval(bindings);
        }
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            Object v = p instanceof Script ? ((Script) p).eval(bindings) : p;
            sb.append(v == null ? "" : v);
        }
        return sb.toString();
    }
}
