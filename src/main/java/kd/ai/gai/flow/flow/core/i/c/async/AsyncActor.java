/*
 * Runs one async-branch runtime once per cycle, guarding against double execution with an atomic
 * READY/RUNNING/DONE state. Pool tasks, queue workers and the main runtime's AsyncEnd may all call
 * run. Only the caller that moves READY to RUNNING executes the action; the others return at once.
 * The outcome is read back through isDone and getError.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import java.util.concurrent.atomic.AtomicInteger;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

final class AsyncActor implements Runnable {  //0:READY 1:RUNNING 2:DONE

    private final static int READY = 0;

    private final static int RUNNING = 1;

    private final static int DONE = 2;

    private final RuntimeImpl thread;

    private final AtomicInteger state = new AtomicInteger(READY);

    private volatile Throwable error;

    AsyncActor(RuntimeImpl thread) {
        this.thread = thread;
    }

    //==== getter ===============================================================

    Throwable getError() {
        return this.error;
    }

    RuntimeImpl getThread() {
        return this.thread;
    }

    //==== done =================================================================

    boolean isDone() {
        return this.state.get() == DONE;
    }

    //==== run ==================================================================

    @Override
    public void run() {
        this.execute(this.thread::resume);
    }

    //==== state ================================================================

    public void terminate() {
        // Resetting DONE to READY lets terminate and resume run the branch again; suspend skips
        // the reset, so it does nothing on a finished actor.
        this.state.compareAndSet(DONE, READY);
        this.execute(this.thread::terminate);
    }

    public void resume() {
        this.state.compareAndSet(DONE, READY);
        this.execute(this.thread::resume);
    }

    public void suspend() {
        this.execute(this.thread::suspend);
    }

    private void execute(Action action) {
        if (this.state.compareAndSet(READY, RUNNING) == false) {
            return;
        }
        try {
            this.error = null;
            if (this.thread.isClosed() == false) {
                action.doIt();
            }
            // A branch that returns with its runtime still open has paused, which async branches
            // do not allow; the message names retry on error, manual tasks and timed waits as
            // examples.
            if (this.thread.isClosed() == false) {
                String message = ResManager.loadKDString("异步分支中节点不允许包含暂停环节，比如：错误时自动重试、人工任务、时间等待等。", "AsyncActor_0", "isc-iscb-platform-core");
                throw new IscBizException(message);
            }
            AsyncUtil.setDone(this.thread);
        } catch (Throwable error) {
            // The error is kept for AsyncEnd instead of being thrown, and the state becomes DONE
            // either way.
            this.error = error;
        } finally {
            this.state.set(DONE);
        }
    }

    //==== action ===============================================================

    interface Action {
        void doIt();
    }

}
