package kd.ai.gai.flow.misc.mem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.except.OutOfMemoryException;
import kd.ai.gai.flow.script.Script;

class MemoryControlTest {

    private static final String GROW = "s = ''; for (i = 0; i < 500; i++) { s = s + 'xxxxxxxxxx'; }";

    @Test
    void scriptsOverTheLimitStopEvenInsideTry() {
        MemoryControl original = MemoryControl.REF.get();
        MemoryControl.REF.set(new MemoryControl() {
            @Override
            public long getMaxContextSize() {
                return 2000;
            }
        });
        try {
            Map<String, Object> ctx = new HashMap<>();
            assertThrows(OutOfMemoryException.class, () -> Script.compile(
                    "EnableMemoryControl(); try { " + GROW + " } catch (e) { caught = 1; }").eval(ctx));
            assertEquals(1, ctx.get("caught"));
        } finally {
            MemoryControl.REF.set(original);
        }
    }
}
