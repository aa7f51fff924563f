package kd.ai.gai.flow.script.feature.control.decision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.Script;

class SwitchTest {

    private static Object run(String script) {
        return Script.compile(script).eval(new HashMap<String, Object>());
    }

    @Test
    void casesAreTriedInOrder() {
        // labels are expressions; only the chosen case is evaluated; statements may follow the braces
        assertEquals("b0", run("a = 1; b = 2; n = 0; r = switch (1 + 1) { a: n++, b: 'b' + n, default: n++ }; r"));
        assertEquals("one", run("switch (1) { 1: x = 'one' } x"));
        // a default listed first hides the cases after it; no match and no default gives null
        assertEquals("d", run("switch (2) { default: 'd', 2: 'two' }"));
        assertNull(run("switch ('x') { 'y': 1 }"));
        assertNull(run("switch (1) { }"));
        assertThrows(IscBizException.class, () -> Script.compile("switch (1) 2"));
    }
}
