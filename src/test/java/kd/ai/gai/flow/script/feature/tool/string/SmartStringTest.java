package kd.ai.gai.flow.script.feature.tool.string;

import static kd.ai.gai.flow.script.feature.tool.string.StringToolKitTest.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SmartStringTest {

    /** Array.sub, capital and a $$ template over the script's variables. */
    @Test
    void arrayCapitalTemplate() {
        assertArrayEquals(new String[] { "b", "c" }, (Object[]) run("Array.sub(String.split('a,b,c,d'), 1, 3)"));
        assertArrayEquals(new byte[] { 'b', 0 }, (byte[]) run("'ab'.getBytes().sub(1, 3)"));
        assertEquals("壹仟贰佰叁拾肆元伍角零分", run("String.capital(1234.5)"));
        Map<String, Object> vars = new HashMap<>();
        vars.put("name", "Bob");
        assertEquals("Hi Bob, 4 items.", run("n = 3; $$ 'Hi ${name}, ${n + 1} items.'", vars));
    }

    /** A lone ${..} keeps its value's type, null adds nothing, an open "${" is text, a text variable is a template. */
    @Test
    void templates() {
        assertEquals(3, run("n = 3; $$ '${n}'"));
        assertEquals("[] ${x", run("$$ '[${null}] ${x'"));
        assertEquals("X2", run("t = 'X${1 + 1}'; $$ t"));
        assertEquals("", run("$$ ''"));
    }
}
