/*
 * Hands results from a producer thread to a consumer through a one-value slot guarded by this
 * object's monitor. setResult waits until the slot is empty, stores Null.wrap(result) and wakes
 * waiters; getResult waits for a value, takes it, clears the slot and wakes the producer. Once a
 * result set with hasMore false has been taken, the instance removes its random UUID id from
 * DefaultReturnsPool.
 */
package kd.ai.gai.flow.connector.server;

import java.util.Map;
import java.util.UUID;

import kd.ai.gai.flow.data.Null;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.err.CommonError;

@Deprecated
public class DefaultReturns implements Returns {
    private String id = UUID.randomUUID().toString();
    private Object result = null;
    /**
     * Starts as true, so a getResult that times out before the first setResult does not drop this
     * instance from the pool.
     */
    private boolean hasMore = true;

    public DefaultReturns() {
    }

    public String getId() {
        return this.id;
    }

    public synchronized void setResult(Object result) {
        this.innerSetResult(result, false);
    }

    public synchronized void setResult(Map<String, Object> result, boolean hasMore) {
        result.put("$has_more", hasMore);
        result.put("$id", this.id);
        this.innerSetResult(result, hasMore);
    }

    private synchronized void innerSetResult(Object result, boolean hasMore) {
        this.waitForEmpty();
        this.hasMore = hasMore;
        this.result = Null.wrap(result);
        this.notifyAll();
    }

    private synchronized void waitForEmpty() {
        // A loop rather than an if, so a wakeup that still finds an unread result waits again;
        // each wait lasts at most one hour.
        while(this.result != null) {
            try {
                this.wait(3600000L);
            } catch (Throwable e) {
                throw D.e(e);
            }
        }

    }

    public synchronized Object getResult() {
        // Waits only once, for at most 15 seconds; if nothing has arrived by then, the empty slot
        // value null is returned.
        if (this.result == null) {
            try {
                this.wait(15000L);
            } catch (InterruptedException e) {
                throw CommonError.THREAD_INTERRUPTED.wrap(e);
            }
        }

        try {
            Object value = this.result;
            this.result = null;
            this.notifyAll();
            return value;
        } finally {
            // This runs after the value has been taken, so the final result is still returned
            // while its id leaves the pool.
            if (!this.hasMore) {
                DefaultReturnsPool.remove(this.id);
            }

        }
    }
}
