/*
 * Command labelled ERROR_HANDLE that asks the execution to restore its app error and then lets the
 * flow continue.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class RestoreAppError extends Command {
    public static final Command CMD = new RestoreAppError();

    private RestoreAppError() {
        super(ERROR_HANDLE);
    }

    /**
     * Returns NEXT after restoring, whereas RestoreRecovery returns HALT.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        // The restore runs before NEXT is returned, so the next command sees the restored state.
        execution.restoreAppError();
        return NEXT;
    }
}
