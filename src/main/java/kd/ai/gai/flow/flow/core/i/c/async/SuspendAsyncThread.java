/*
 * Suspends every async thread recorded on the execution it runs on, using AsyncUtil.getActors,
 * which may rebuild the actors from stored thread ids.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import java.util.List;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class SuspendAsyncThread extends Command {
    protected SuspendAsyncThread() {
        super(SUSPEND_ASYNC_THREAD);
    }

    /**
     * With no recorded actors, nothing is suspended. Returns NEXT in every case.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        // The execution passed in must be the one holding the actors, because the lookup reads
        // only its own properties.
        List<AsyncActor> actors = AsyncUtil.getActors(execution);
        if (actors != null) {
            for (AsyncActor actor : actors) {
                actor.suspend();
            }
        }
        return NEXT;
    }
}
