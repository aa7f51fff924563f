/*
 * Checks advanced script control features. Functions may be declared after they are called, and
 * "@" gives a function its arguments. Lambdas, eval and eval2, and on_changed are covered too. The
 * second test covers synchronized blocks: a named lock held by one thread makes a block on another
 * thread wait at most its timeout, the same lock nests, and taking a different lock inside is
 * refused.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptContext;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.core.NativeFunction;

class AdvancedTest {

    private static Object run(String script) {
        return Script.compile(script).eval(new HashMap<String, Object>());
    }

    @Test
    void functionsLambdasEvalOnChanged() {
        // f is called before its declaration and still gives 2 * 3 + 1 = 7.
        assertEquals(7, run("r = f(2, 3); function f(a, b) { return a * b + 1 }; r"));
        assertArrayEquals(new Object[] { 1, "x" }, (Object[]) run("function g() { @ }\n g(1, 'x')"));
        assertEquals(8, run("function f(x) { return x * 2 }; function g(y) { return f(y) }; g(4)"));
        assertEquals(23, run("sq = x -> x * x; add = (a, b) -> a + b; add(sq(4), 7)"));
        // a function sees only its arguments, a lambda the caller's variables too
        assertEquals("null|1", run("x = 1; function f() { x }; g = () -> x; f() + '|' + g()"));
        assertEquals(10, run("x = 5; eval('x * 2')"));
        // eval2 also evaluates a script string, here giving 9.
        assertEquals(9, run("eval2('3 * 3')"));
        // The block runs each time v differs from its last value, at 1, 2 and 3, so c is 3.
        assertEquals(3, run("c = 0; for (v : [1, 1, 2, 2, 2, 3]) { on_changed (v) { c++ } }; c"));
    }

    @Test
    void synchronizedWaitsAtMostItsTimeout() {
        // The holder carries the other thread's result, or the exception it threw, back to this
        // thread.
        Object[] inner = new Object[1];
        Map<String, Object> ctx = new HashMap<String, Object>();
        ctx.put("other", new NativeFunction() {
            @Override
            public Object call(ScriptContext c, Object[] args) {
                // This runs while the outer script holds lock L; the inner script waits 50 ms for
                // L, and join keeps the outer holder in place until it gives up.
                Thread t = new Thread(() -> {
                    try {
                        inner[0] = run("synchronized ('L', 50) { 1 }");
                    } catch (RuntimeException e) {
                        inner[0] = e;
                    }
                });
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }

            @Override
            public String name() {
                return "other";
            }
        });
        assertEquals(2, Script.compile("synchronized ('L') { other(); 2 }").eval(ctx));
        // The inner attempt failed with an IscBizException whose message reports a timeout.
        assertTrue(inner[0] instanceof IscBizException && ((Exception) inner[0]).getMessage().contains("超时"), "" + inner[0]);
        // the lock is free again; the same lock nests, another one is refused
        assertEquals(1, run("synchronized ('L', 50) { synchronized ('L') { 1 } }"));
        // Taking lock M while holding L is refused.
        assertThrows(IscBizException.class, () -> run("synchronized ('L') { synchronized ('M') { 1 } }"));
    }
}
