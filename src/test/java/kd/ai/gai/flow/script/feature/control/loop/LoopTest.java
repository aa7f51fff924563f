package kd.ai.gai.flow.script.feature.control.loop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.script.Script;

class LoopTest {

    private static Object run(String script) {
        return Script.compile(script).eval(new HashMap<String, Object>());
    }

    @Test
    void loopsRangesAndSignals() {
        assertEquals(10, run("s = 0; for (i = 0; i < 5; i++) { s += i }; s"));
        // empty parts; break and continue
        assertEquals(3, run("s = 0; i = 0; for (;;) { i++; if (i > 4) { break }; if (i == 2) { continue }; s++ } s"));
        assertEquals(6, run("s = 0; for (x : [1, 2, 3]) { s += x }; s"));
        assertEquals("a1b2", run("s = ''; for (k, v : {a: 1, b: 2}) { s += k + v }; s"));
        assertEquals(6, run("s = 0; foreach (x : [1, 2, 3]) s += x; s"));
        assertEquals(3, run("function inc(x) { x + 1 }; n = 0; for (i = 1; i <= 3; i++) n = inc(n); n"));
        assertEquals(14, run("s = 0; for ([a, b] : [[1, 2], [3, 4]]) { s += a * b }; s"));
        assertEquals("12345|54321", run("u = ''; d = ''; for (x : 1 .. 5) { u += x }; for (x : 5 .. 1) { d += x }; u + '|' + d"));
        assertEquals(40, run("function f() { for (x : 1 .. 10) { if (x == 4) { return x * 10 } }; -1 }; f()"));
    }

    @Test
    void signalsReachOnlyTheirLoop() {
        Map<String, Object> ctx = new HashMap<String, Object>();
        // break and continue end or skip the inner loop only; return leaves both and the script
        Object r = Script.compile("n = 0; for (i : 1 .. 3) { for (j : 1 .. 3) { if (j == 2) { break }; n++ } }; "
                + "m = 0; for (i : 1 .. 3) { for (j : 1 .. 3) { if (j == 2) { continue }; m++ } }; "
                + "for (i : 1 .. 3) { for (j : 1 .. 3) { if (i * j == 4) { return [i, j] } } }; 'not here'").eval(ctx);
        assertEquals(3, ctx.get("n"));
        assertEquals(6, ctx.get("m"));
        assertEquals("[2, 2]", String.valueOf(r));
        // a loop over null or an empty list runs no round; one name over a map takes the keys
        assertEquals("ab", run("s = ''; for (x : null) { s = 'x' }; for (x : []) { s = 'y' }; for (k : {a: 1, b: 2}) { s += k }; s"));
        // two names over a list take the index and the item
        assertEquals("0a1b", run("s = ''; for (i, v : ['a', 'b']) { s += i + v }; s"));
    }
}
