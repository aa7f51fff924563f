/*
 * Tests TraceManager against a TraceOutput that always reports tracing as enabled, hands out ids
 * from 101 upward and collects saved items in a list. enableTrace installs it before each test,
 * and restore puts the previous one back, since TraceOutput.INSTANCE is shared. One test checks
 * how a nested task is linked to its parent and in which order items are saved. The other checks
 * what remains after a failure inside a disabled item.
 */
package kd.ai.gai.flow.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TraceManagerTest {

    /**
     * JUnit 5 creates a new instance for each test by default, so this list starts empty every
     * time.
     */
    private final List<TraceItem> saved = new ArrayList<>();
    private TraceOutput original;

    @BeforeEach
    void enableTrace() {
        original = TraceOutput.INSTANCE.get();
        // incrementAndGet returns the value after the increment, so the first id is 101.
        AtomicLong ids = new AtomicLong(100);
        TraceOutput.INSTANCE.set(new TraceOutput() {
            public void save(TraceItem unit) {
                saved.add(unit);
            }

            public boolean isTraceEnabled() {
                return true;
            }

            public long newId() {
                return ids.incrementAndGet();
            }

            public String getUserName() {
                return "tester";
            }

            public boolean isHttpTraceEnabled(String url) {
                return false;
            }
        });
    }

    @AfterEach
    void restore() {
        TraceOutput.INSTANCE.set(original);
    }

    @Test
    void tasksRunUnderTraceAndItemsReachTheOutput() {
        Object result = TraceManager.trace(7L, "flow", "F1", 11L, new TraceTask() {
            public Object invoke() {
                assertEquals("F1", TraceManager.current().getNumber());
                return TraceManager.run("node", "N1", 0L, new TraceTask() {
                    public Object invoke() {
                        assertTrue(TraceManager.contains("flow"));
                        return "done";
                    }
                });
            }
        });
        assertEquals("done", result);
        assertNull(TraceManager.current());
        assertEquals(2, saved.size());
        // The inner node finishes first and so is saved first, ahead of its flow.
        TraceItem node = saved.get(0), flow = saved.get(1);
        // toString is number@type/- followed by the id, for example "N1@node/-102" when the flow
        // took 101.
        assertEquals("N1@node/-" + node.getId(), node.toString());
        assertEquals(flow.getId(), node.getPriorId());
        // The node gets no trace id of its own but carries the enclosing trace's id 7.
        assertEquals(7L, node.getTraceId());
        assertEquals(TraceState.S, flow.getState());
    }

    @Test
    void failuresAndDisabledItems() {
        // The inner exception passes out of both tasks and reaches assertThrows unchanged.
        assertThrows(IllegalStateException.class, () -> TraceManager.run("job", null, 5L, new TraceTask() {
            public void run() {
                // The inner trace starts while the current item is disabled.
                TraceManager.current().disableTrace();
                TraceManager.trace(0L, "inner", "I", 6L, new TraceTask() {
                    public void run() {
                        throw new IllegalStateException();
                    }
                });
            }
        }));
        // the stack is rolled back; only the UNDEFINED parent is saved, failed
        assertNull(TraceManager.current());
        assertEquals(1, saved.size());
        assertEquals(TraceManager.UNDEFINED, saved.get(0).getType());
        assertEquals(TraceState.F, saved.get(0).getState());
    }
}
