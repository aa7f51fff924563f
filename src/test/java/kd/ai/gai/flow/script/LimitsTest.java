/*
 * Checks the three limits on script runs. A timeout stops an endless loop. A CancelSignal that
 * throws ends a run even inside a try block. A MemoryControl with a small context limit raises
 * OutOfMemoryException, and a script can turn that check off and back on. Each global hook the
 * test changes is reset in a finally block.
 */
package kd.ai.gai.flow.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.OutOfMemoryException;
import kd.ai.gai.flow.except.TaskCancelException;
import kd.ai.gai.flow.misc.mem.MemoryControl;

class LimitsTest {

    /**
     * Three hundred appends of ten characters give 3000 characters, which at two bytes each
     * already reach 6000 bytes before any overhead.
     */
    private static final String GROW = "s = ''; for (i = 0; i < 300; i++) { s += 'xxxxxxxxxx' }; ObjectSize(s) > 6000";

    @Test
    void timeoutCancelAndMemory() {
        Script loop = Script.compile("for (;;) { }");
        // The timeout is 100 ms; the loop has no exit, so only the timeout can end it.
        loop.setTimeout(100);
        assertThrows(TimeoutException.class, () -> loop.eval(new HashMap<String, Object>()));

        // The signal throws every time it is checked, so the loop below is cancelled.
        CancelSignal.REF.set(() -> {
            throw new TaskCancelException("cancelled");
        });
        try {
            // a catch block runs but cannot stop the cancellation
            Map<String, Object> ctx = new HashMap<String, Object>();
            assertThrows(TaskCancelException.class,
                    () -> Script.compile("try { for (x : 1 .. 3) { } } catch (e) { caught = 1 }").eval(ctx));
            // The catch block did set caught before the cancellation reached the caller.
            assertEquals(1, ctx.get("caught"));
        } finally {
            CancelSignal.REF.set(() -> {
            });
        }

        MemoryControl original = MemoryControl.REF.get();
        MemoryControl.REF.set(new MemoryControl() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public long getMaxContextSize() {
                // The limit of 2000 is well below the size that GROW builds.
                return 2000;
            }
        });
        try {
            assertThrows(OutOfMemoryException.class, () -> Script.compile(GROW).eval(new HashMap<String, Object>()));
            // Once DisableMemoryControl has run, the same growth completes and the size check
            // returns true.
            assertEquals(true, Script.compile("DisableMemoryControl(); " + GROW).eval(new HashMap<String, Object>()));
            assertThrows(OutOfMemoryException.class,
                    () -> Script.compile("DisableMemoryControl(); EnableMemoryControl(); " + GROW).eval(new HashMap<String, Object>()));
        } finally {
            MemoryControl.REF.set(original);
        }
    }
}
