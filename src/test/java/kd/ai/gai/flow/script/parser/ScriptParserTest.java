/*
 * Tests the script parser: parseJson on text and on a missing file, and parseOnly, which returns
 * the statement tree without evaluating it. It also covers JSON evaluation where unknown names
 * stay as text, setters built from a single name, and lexing of strings, numbers, units, signs and
 * error positions. Finally it covers how statements end, compile-time contexts, and return across
 * evals on a shared LifeScriptContext.
 */
package kd.ai.gai.flow.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.core.Reference;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.statement.Block;

/**
 * JSON, parsing alone, templates and setters; the rules of the parser.
 */
public class ScriptParserTest {

    @Test
    public void jsonAndTemplates() throws Exception {
        Map<String, Object> inner = new LinkedHashMap<String, Object>();
        inner.put("c", "x\ny\u00e9");
        inner.put("d", Collections.emptyMap());
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("a", Arrays.asList(1, new BigDecimal("2.5"), -3, true, null));
        json.put("b", inner);
        // Whole numbers come out as Integer and 2.5 as BigDecimal, and the escapes are decoded.
        assertEquals(json, Script.parseJson("{\"a\": [1, 2.5, -3, true, null], \"b\": {\"c\": \"x\\ny\\u00e9\", \"d\": {}}}"));
        // A file that does not exist gives null instead of an exception.
        assertNull(Script.parseJson(new File("/nonexistent/s6.json")));

        Block block = (Block) Script.parseOnly(new StringReader("a + 1"), new HashMap<String, Object>());
        Statement s = (Statement) block.get(0);
        // a + 1 parses into three items, with the name first as a Reference.
        assertEquals(3, s.length());
        assertEquals("a", ((Reference) s.get(0)).name());

        // Unknown names stay as their dotted text.
        Map<?, ?> value = (Map<?, ?>) Script.compile("{url: host.name + '/x', n: 1 + 1}").evalJson();
        assertEquals("host.name/x", value.get("url"));
        assertEquals(2, value.get("n"));

        Map<String, Object> vars = new HashMap<String, Object>();
        // A script that is a single name becomes a setter that writes into the context's map.
        Script.compile("target").asSetter().set(new LifeScriptContext(vars), 5);
        assertEquals(5, vars.get("target"));
        // An expression that is not a name cannot be cast to a setter.
        assertThrows(ClassCastException.class, () -> Script.compile("1 + 2").asSetter());
    }

    private static Object eval(String script) {
        return Script.compile(script).eval(new HashMap<String, Object>());
    }

    private static String grammarError(String script) {
        return assertThrows(IscBizException.class, () -> Script.compile(script), script).getMessage();
    }

    @Test
    public void lexing() {
        assertEquals("a'bc\"dA\t", eval("'a\\'b' + \"c\\\"d\" + '\\u0041\\t'"));
        // 1e3 is a BigDecimal; compareTo ignores the scale, so 1E+3 equals 1000.
        assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) eval("1e3")));
        // A literal too large for int becomes a Long.
        assertEquals(12345678901L, eval("12345678901"));
        // 1.5 with the unit 秒 is scaled by 1000 to 1500, while 分 is rejected as a unit.
        assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) eval("1.5秒")));
        // With b = -1, 1 - (-1) + 1 is 3.
        assertEquals(3, eval("a=1;b=-1;a-b+1"), "signs split into the longest registered ones");
        assertTrue(grammarError("1分").contains("unit"));
        // Counting from 1, the second line's leading space puts '?' at column 4.
        assertTrue(grammarError("a = 1;\n b ? c").contains("(line 2, column 4)"));
        assertTrue(grammarError("(1 + 2").contains("')' is expected"));
        assertTrue(grammarError("1 + 2)").contains("')' is unexpected"));
        assertTrue(grammarError("'abc").contains("not closed"));
    }

    @Test
    public void statements() {
        // A keyword part ends at its block; the statement ends there too unless a part follows.
        assertEquals(2, eval("try { throw 'x' } catch (e) { r = 1 }\n r + 1"));
        Map<String, Object> ctx = new HashMap<String, Object>();
        ctx.put("a", 5);
        // Names given at compile time are used by eval() with no arguments.
        assertEquals(6, Script.compile("a + 1", ctx).eval(), "names of the compile context are values");
        // A return ends its program only: the next eval on the context runs on.
        LifeScriptContext c = new LifeScriptContext(ctx);
        // Both scripts run on the same context: the first return does not stop the second, which
        // gives 10 + 7.
        assertEquals(1, Script.compile("return 1").eval(c));
        assertEquals(17, Script.compile("b = 10; return b + 7").eval(c));
    }
}
