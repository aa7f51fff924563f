/*
 * Holds the shared async command instances and the helpers they use to read and write async state.
 * The async flag is kept on a runtime under "IS_ASYNC", and the done flag on a thread runtime
 * under "is_done". An async-end execution keeps its actors in two forms: a transient list of
 * AsyncActor objects, and a stored list of thread ids under "async_threads". getActors uses the
 * stored ids to rebuild the actors when the transient entry is absent.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

public class AsyncUtil {
    /**
     * One shared instance per async command; each constructor passes its own label to Command.
     */
    static public Command JUMP_TO_ASYNC_END_ON_MAIN = new JumpToAsyncEnd();
    static public Command JUMP_AFTER_ASYNC_BEGIN_ON_ASYNC = new JumpAfterAsyncBegin();
    static public Command DISABLE_ERROR_TRANSFER_ON_ASYNC = new DisableErrorTransferOnAsyncEnd();
    static public Command TERMINATE_ASYNC_THREAD = new TerminateAsyncThread();
    static public Command RESUME_ASYNC_THREAD = new ResumeAsyncThread();
    static public Command SUSPEND_ASYNC_THREAD = new SuspendAsyncThread();

    static boolean isAsync(Execution execution) {
        return D.x(execution.getRuntime().getProperty("IS_ASYNC"));
    }

    static void setAsync(RuntimeImpl runtime, NodeImpl ignoredAsyncEndNode) {
        runtime.setProperty("IS_ASYNC", true);
    }

    static void setActors(ExecutionImpl asyncEnd, List<AsyncActor> actors) {
        asyncEnd.setTransientProperty("asyncActors", actors);
        // Only thread ids go into the stored property, while the actor objects stay in the
        // transient one.
        List<String> list = new ArrayList<String>(actors.size());
        for (AsyncActor actor : actors) {
            list.add(actor.getThread().getId());
        }
        asyncEnd.setProperty("async_threads", list);
    }

    static List<AsyncActor> getActors(ExecutionImpl asyncEnd) {
        List<AsyncActor> actors = (List<AsyncActor>) asyncEnd.getTransientProperty("asyncActors");
        if (actors != null) {
            return actors;
        }
        // When the transient list is gone but ids were stored, each id is looked up in the
        // execution's memory and wrapped in a new AsyncActor.
        List<String> list = (List<String>) asyncEnd.getProperty("async_threads");
        if (list == null) {
            // Returns null when setActors was never called for this execution, and callers then
            // skip their loop.
            return null;
        }
        actors = new ArrayList<>(list.size());
        for (String threadId : list) {
            RuntimeImpl thread = asyncEnd.getMemory().getAsyncThread(threadId);
            actors.add(new AsyncActor(thread));
        }
        // The rebuilt list is cached, so later calls return the same actor objects.
        asyncEnd.setTransientProperty("asyncActors", actors);
        return actors;
    }

    static public void setDone(RuntimeImpl thread) {
        thread.setProperty("is_done", true);
    }

    static public boolean isDone(RuntimeImpl thread) {
        return D.x(thread.getProperty("is_done"));
    }
}
