/*
 * Checks the script expression language run through Script.compile and eval. The cases are
 * literals, arithmetic and comparison, assignment forms, increment and decrement, calls on kits
 * and receivers, printing and Sleep, operator precedence, number widening, member access and
 * tuples, grammar errors, and if/else. Every eval shares one static variable map, so values set by
 * one expression are visible to the next within a test; each test clears the map first.
 */
package kd.ai.gai.flow.script.analyzer.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.Script;

/**
 * The expressions the scripts use, and the rules of the analyzer.
 */
public class ExpressionAnalyzerTest {

    /**
     * The map is static and shared by every test; variables set in one eval stay there for the
     * following ones.
     */
    private static Map<String, Object> vars = new HashMap<String, Object>();

    private static Object eval(String script) {
        return Script.compile(script).eval(vars);
    }

    @Test
    public void expressions() {
        vars.clear();
        vars.put("v", 1);
        assertEquals(12, eval("12"));
        // Decimal literals evaluate to BigDecimal.
        assertEquals(new BigDecimal("0.32"), eval("0.32"));
        assertEquals("ab", eval("'a' + \"b\""));
        assertEquals(null, eval("null"));
        assertEquals(Arrays.asList(2, "x"), eval("[2, 'x']"));
        assertEquals(Collections.singletonMap("k", 1), eval("{k: 1}"));
        assertEquals(1, eval("v"));
        // The steps give 7 % 4 = 3, 2 * 3 = 6 and 4 / 2 = 2, and 3 + 6 - 2 = 7.
        assertEquals(7, eval("7 % 4 + 2 * 3 - 4 / 2"));
        assertEquals("n=2", eval("'n=' + 2"));
        assertEquals(true, eval("v == 1 && v != 2 && v < 2 && v <= 1 && v > 0 && v >= 1"));
        // The left side of || is already true, so undefinedFn is never called.
        assertEquals(true, eval("!(v > 1) || undefinedFn()"));
        // x takes the values 1, 5, 4, 12 and then 3, and the last assignment is the result.
        assertEquals(3, eval("x = 1; x += 4; x -= 1; x *= 3; x /= 4"));
        assertEquals(10, eval("y = v++; y + v + ++v + --v + v--"), "1 + 2 + 3 + 2 + 2");
        // v-- at the end brings v back to 1.
        assertEquals(1, vars.get("v"));
        // Adding an int to a decimal gives a BigDecimal, so w becomes 4.32.
        assertEquals(4.32, ((BigDecimal) eval("w = 1; w += 3 + 0.32")).doubleValue());

        // Kit.fn(a), and receiver.fn() through the kit that is for the receiver.
        assertEquals("ABX", eval("String.upper('ab') + 'x'.upper()"));

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output is captured to check what print and println write, and it is restored in
        // finally.
        System.setOut(new PrintStream(buffer, true));
        try {
            long start = System.currentTimeMillis();
            // Sleep takes 0.05 seconds, so at least 50 ms must pass.
            eval("Sleep(0.05秒); print('a' + 1); println('b')");
            assertTrue(System.currentTimeMillis() - start >= 50);
        } finally {
            System.setOut(out);
        }
        assertEquals("a1b" + System.lineSeparator(), buffer.toString());
    }

    @Test
    public void priorities() {
        vars.clear();
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(9, eval("(1 + 2) * 3"));
        assertEquals(3, eval("10 - 4 - 3"));
        assertEquals(-6, eval("-2 * 3"));
        assertEquals(7, eval("-3 + 10"), "a prefix minus takes the operand after it only");
        // !0 is true and 1 > 0 == true is true, so the && is true.
        assertEquals(true, eval("!0 && 1 > 0 == true"));
        // Assignment groups to the right, so b is set first and both end up as 2.
        assertEquals(2, eval("a = b = 2; a"));
        assertEquals(2, vars.get("b"));
    }

    @Test
    public void numbers() {
        vars.clear();
        // An int sum that overflows widens to a long.
        assertEquals(2147483648L, eval("2147483647 + 1"));
        // A division that does not come out exact gives a BigDecimal; 6 / 3 stays an int.
        assertEquals(new BigDecimal("0.5"), eval("1 / 2"));
        assertEquals(2, eval("6 / 3"));
        assertEquals(new BigDecimal("0.3"), eval("0.1 + 0.2"));
        // An unset variable adds as zero here.
        assertEquals(1, eval("unset + 1"));
        assertEquals(true, eval("1 == 1.0"));
        // A string and a number are never equal, and comparing them with < throws.
        assertEquals(false, eval("'1' == 1"));
        assertThrows(ArithmeticException.class, () -> eval("1 / 0"));
        assertThrows(IllegalArgumentException.class, () -> eval("'a' < 1"));
    }

    @Test
    public void membersAndCalls() {
        vars.clear();
        assertEquals(3, eval("m = {a: {b: 3}}; m.a.b"));
        // Reading a member of null throws a NullPointerException whose message says "is null".
        assertTrue(assertThrows(NullPointerException.class, () -> eval("nothing.a")).getMessage().contains("is null"));
        // Kit.name of a constructor of a kit, and a call of the function it makes.
        assertEquals(2, eval("p = Data.tuple(a, b); p(1, 2).b"));
        // A tuple element taken from a variable keeps the variable's name as its label.
        assertEquals("(x: 1, 2)", eval("x = 1; (x, 2)").toString());
        // Calling a number throws, with a message saying it is not a function.
        assertTrue(assertThrows(RuntimeException.class, () -> eval("1(2)")).getMessage().contains("不是函数"));
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("k", Arrays.asList(1, 2));
        map.put("default", "d");
        // Map keys may be quoted or bare, and default works as a bare key.
        assertEquals(map, eval("{'k': [1, 2], default: 'd'}"));
    }

    @Test
    public void grammarErrors() {
        // Each of these scripts is malformed, so compiling it throws an error whose code is
        // SCRIPT_GRAMMAR_ERROR and whose message quotes the script.
        for (String script : new String[] { "1 = 2", "* 2", "a +", "f(1,)", "{a: 1, b}" }) {
            IscBizException e = assertThrows(IscBizException.class, () -> eval(script), script);
            assertTrue(e.getCode().contains("SCRIPT_GRAMMAR_ERROR"), script);
            assertTrue(e.getMessage().contains(script), e.getMessage());
        }
    }

    @Test
    public void ifElse() {
        vars.clear();
        assertEquals(2, eval("if (0) {1} else if (1) {2} else {3}"));
        assertEquals(2, eval("if (0) x = 1 else x = 2; x"));
        assertEquals("a only", eval("r = 'none'; if (1) if (0) r = 'both' else r = 'a only'; r"), "else of the inner if");
        // No semicolon is needed after a block, so y = 1 and then y = 3.
        assertEquals(3, eval("if (1) {y = 1} y = y + 2"));
        // An if whose condition is false and that has no else yields null.
        assertEquals(null, eval("if (0) {1}"));
    }
}
