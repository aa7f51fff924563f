/*
 * Command labelled RESTORE_RECOVERY that asks the execution to restore its recovery state and then
 * stops the flow.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class RestoreRecovery extends Command {

    public static final Command CMD = new RestoreRecovery();

    private RestoreRecovery() {
        super(RESTORE_RECOVERY);
    }

    /**
     * Returns HALT after restoring, whereas RestoreAppError returns NEXT.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        // Because HALT follows, no further command runs after the restore in this call.
        execution.restoreRecovery();
        return HALT;
    }
}
