/*
 * Tests throw, try, catch and finally in the script language by compiling scripts with
 * Script.compile and evaluating them with eval. The first test shares one context map across
 * several scripts, so catch variables and assigned names stay readable from Java after each run.
 * The second test checks that misplaced parts fail at compile time with their own messages.
 */
package kd.ai.gai.flow.script.feature.control.err;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.Util;

class TryCatchFinallyTest {

    @Test
    void throwTryCatchFinallyAndLines() {
        Map<String, Object> ctx = new HashMap<String, Object>();
        // The catch body sets r to 'c' and finally appends 'f'; the catch name e is left in ctx,
        // holding the IscBizException built from the thrown text.
        assertEquals("cf", Script.compile("try { throw 'boom' } catch (e) { r = 'c' } finally { r += 'f' }; r").eval(ctx));
        assertEquals("boom", ((IscBizException) ctx.get("e")).getMessage());
        // The throw skips x = 9, so x is still 1 when caught and x++ makes it 2.
        assertEquals(2, Script.compile("try { x = 1; throw 'E'; x = 9 } catch (e) { x++ }; x").eval(ctx));
        // With nothing thrown, finally still runs: y is 1 and adding 'f' joins them into text.
        assertEquals("1f", Script.compile("try { y = 1 } finally { y += 'f' }; y").eval(ctx));
        // without catch the error goes on after finally
        IscBizException e = assertThrows(IscBizException.class,
                () -> Script.compile("try { throw {code: 7} } finally { z = 'f' }").eval(ctx));
        // A thrown map becomes its JSON text as the exception's message.
        assertEquals("{\"code\":7}", e.getMessage());
        assertEquals("f", ctx.get("z"));
        // The thrown value is an evaluated expression, here 'bad' upper-cased.
        assertEquals("BAD", assertThrows(IscBizException.class,
                () -> Script.compile("msg = 'bad'; throw String.upper(msg)").eval(ctx)).getMessage());
        // a runtime error names the script line
        RuntimeException r = assertThrows(RuntimeException.class, () -> Script.compile("a = 1;\nb = 2;\nc = nofn(a)").eval(ctx));
        assertTrue(Util.formatException(r).endsWith("行号:3"), Util.formatException(r));
    }

    @Test
    void misplacedPartsAreGrammarErrors() {
        // Each pair holds a script and a fragment its grammar error must contain: a try with
        // neither catch nor finally, and a catch placed after finally.
        String[][] cases = { { "try { x = 1 }; y = 2", "try没有对应的catch或finally" },
                { "try { x = 1 } finally { } catch (e) { }", "catch不在try之后" } };
        for (String[] c : cases) {
            IscBizException e = assertThrows(IscBizException.class, () -> Script.compile(c[0]));
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
        }
    }
}
