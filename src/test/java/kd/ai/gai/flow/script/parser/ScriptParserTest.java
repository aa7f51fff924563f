package kd.ai.gai.flow.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.core.Reference;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.statement.Block;

/**
 * S6: JSON, parsing alone, templates and setters; the rules of the parser.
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
        assertEquals(json, Script.parseJson("{\"a\": [1, 2.5, -3, true, null], \"b\": {\"c\": \"x\\ny\\u00e9\", \"d\": {}}}"));
        assertNull(Script.parseJson(new File("/nonexistent/s6.json")));

        Block block = (Block) Script.parseOnly(new StringReader("a + 1"), new HashMap<String, Object>());
        Statement s = (Statement) block.get(0);
        assertEquals(3, s.length());
        assertEquals("a", ((Reference) s.get(0)).name());

        // Unknown names stay as their dotted text.
        Map<?, ?> value = (Map<?, ?>) Script.compile("{url: host.name + '/x', n: 1 + 1}").evalJson();
        assertEquals("host.name/x", value.get("url"));
        assertEquals(2, value.get("n"));

        Map<String, Object> vars = new HashMap<String, Object>();
        Script.compile("target").asSetter().set(new LifeScriptContext(vars), 5);
        assertEquals(5, vars.get("target"));
        assertThrows(ClassCastException.class, () -> Script.compile("1 + 2").asSetter());
    }
}
