/*
 * Checks the shared task pool and DefaultReturnsPool together. A task runs on the pool, and a
 * writer on a pool thread hands results one at a time to a reader on the test thread. A slot
 * refuses reads once its final result has been taken. Each Returns comes from
 * DefaultReturnsPool.create and is found again by its id.
 */
package kd.ai.gai.flow.connector.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.data.Null;
import kd.ai.gai.flow.except.IscBizException;

class TaskExecutorTest {

    @Test
    void executorRunsTasksAndPoolHandsOverResults() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // The latch shows the task really ran; the five-second bound keeps a stuck pool from
        // hanging the test.
        TaskExecutor.INSTANCE.get().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        Returns r = DefaultReturnsPool.create();
        TaskExecutor.INSTANCE.get().execute(() -> {
            Map<String, Object> part = new HashMap<>();
            part.put("n", 1);
            // The true flag marks this as a partial result: the reader receives it with HAS_MORE
            // set, and the slot stays open for the next call.
            r.setResult(part, true);
            r.setResult("last");
        });
        // This read may come before the task has written anything; it is served once the first
        // result arrives, which is the handover under test.
        Map<?, ?> first = (Map<?, ?>) DefaultReturnsPool.getResult(r.getId());
        assertEquals(1, first.get("n"));
        assertEquals(true, first.get(Returns.HAS_MORE));
        // Besides HAS_MORE, the partial map comes back carrying the invocation id.
        assertEquals(r.getId(), first.get(Returns.INVOCATION_ID));
        // The final setResult, without a flag, ends the sequence.
        assertEquals("last", DefaultReturnsPool.getResult(r.getId()));
    }

    @Test
    void finishedAndNullResults() {
        Returns r = DefaultReturnsPool.create();
        r.setResult(null);
        // a null result still fills the slot, so the reader does not wait for it
        assertSame(Null.VALUE, DefaultReturnsPool.getResult(r.getId()));
        // Once the final result is taken the id is gone, so reading again throws just as it does
        // for an id that never existed.
        assertThrows(IscBizException.class, () -> DefaultReturnsPool.getResult(r.getId()));
        assertThrows(IscBizException.class, () -> DefaultReturnsPool.getResult("no-such-id"));
    }
}
