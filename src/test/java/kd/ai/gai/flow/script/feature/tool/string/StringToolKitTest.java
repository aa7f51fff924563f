/*
 * Tests the String kit of the script language: each tool is called both as String.fn(s, ..) and as
 * s.fn(..). It also covers String(v), padding, encoding, amounts written in Chinese capitals, and
 * the conversions between JSON and XML, with and without attributes. The static run helpers are
 * shared with the other string test.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

class StringToolKitTest {

    /**
     * This overload runs the script with an empty variable map.
     */
    static Object run(String script) {
        return run(script, new HashMap<>());
    }

    /**
     * A StringBuilder result is turned into a String, so that assertEquals can compare it with
     * text.
     */
    static Object run(String script, Map<String, Object> vars) {
        Object v = Script.compile(script).eval(vars);
        return v instanceof StringBuilder ? v.toString() : v;
    }

    /** The kit's tools as String.fn(s, ..) and s.fn(..), String(v), the XML tools. */
    @Test
    void stringKit() {
        Map<String, Object> vars = new HashMap<>();
        vars.put("s", " Hello, World ");
        assertEquals("He", run("String.left(String.trim(s), 2)", vars));
        assertEquals("He", run("s.trim().left(2)", vars));
        assertEquals(" Hello, World", run("s.rtrim()", vars));
        // The leading space shifts 'Hello', so the first 'o' sits at index 5.
        assertEquals(Arrays.asList(5, 5), run("[String.indexOf(s, 'o'), s.indexOf('o')]", vars));
        assertEquals("HELLO|world", run("String.upper('hello') + '|' + 'WORLD'.lower()"));
        // '7' is padded on the left with '0' to width 3; 'x' is padded on the right with spaces.
        assertEquals("007-x  ", run("String.lpad('7', '0', 3) + '-' + 'x'.rpad(' ', 3)"));
        assertEquals("a+b", run("String.replace('a-b', '-', '+')"));
        // Without a separator, join uses ", ".
        assertEquals("1, 2|a;b", run("String.join([1, 2]) + '|' + String.join(String.split('a,b'), ';')"));
        assertEquals("12", run("String(12)"));
        assertEquals("abc", run("String('abc'.getBytes())"));
        assertEquals(Arrays.asList(true, false), run("[String.isQname('soap:Body'), String.isQname('1a')]"));
        assertEquals("a+b%26c|&lt;p&gt;", run("String.URLEncode('a b&c') + '|' + String.HTMLEncode('<p>')"));
        assertEquals("(负)零元伍角零分|(负)贰拾元整", run("String.capital(-0.5) + '|' + String.capital(-20)"));

        String doc = "x = String.json2Xml({a: 1, b: [2, 3], c: {d: 'e'}}, 'r');";
        // The list under b becomes one <b> element per item.
        assertEquals("<r><a>1</a><b>2</b><b>3</b><c><d>e</d></c></r>", run(doc + "String(x)"));
        // Carriage returns are removed, so the check passes with either line ending; children are
        // indented by two spaces.
        assertTrue(run(doc + "String.PrettyXml(x)").toString().replace("\r", "").startsWith("<r>\n  <a>1</a>\n  <b>2</b>"));
        Map<?, ?> json = (Map<?, ?>) run(doc + "String.xml2Json(x)");
        // The root name r does not appear in the map.
        assertEquals("{a=1, b=[2, 3], c={d=e}}", json.toString());
        // Keys starting with '-' become attributes, and '#text' becomes the element's text.
        String attr = "x = String.Json2XmlWithAttribute({order: {'-id': 7, item: [{'-n': 1}, {'#text': 'b'}]}});";
        assertEquals("<order id=\"7\"><item n=\"1\"/><item>b</item></order>", run(attr + "String(x)"));
        assertEquals("{order={-id=7, item=[{-n=1}, b]}}", run(attr + "String.Xml2JsonWithAttribute(x)").toString());
    }

    /** Parsed XML: layout whitespace is no text, text beside attributes is "#text", one child stays single. */
    @Test
    void parsedXml() {
        String xml = "x = String.XmlDocParser('<r k=\"v\">t<a>1</a>\n  <b><c>2</c></b>\n</r>');";
        // The whitespace between elements yields no entries; the attribute k and the text t do not
        // appear in the plain conversion.
        assertEquals("{a=1, b={c=2}}", run(xml + "String.xml2Json(x)").toString());
        Map<?, ?> r = (Map<?, ?>) ((Map<?, ?>) run(xml + "String.Xml2JsonWithAttribute(x)")).get("r");
        assertEquals("v", r.get("-k"));
        assertTrue(r.get("#text").toString().startsWith("t"));
        assertEquals("{c=2}", r.get("b").toString());
        assertEquals("<data/>", run("String(String.XmlDocCreator())"));
        assertEquals(null, run("String.XmlDocParser(null)"));
        List<?> empty = Arrays.asList("", "x");
        // A root with no children gives "", and a root holding only text gives that text.
        assertEquals(empty, run("[String.xml2Json(String.XmlDocParser('<r/>')), String.xml2Json(String.XmlDocParser('<r>x</r>'))]"));
    }
}
