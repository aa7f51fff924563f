package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class RestoreRecovery extends Command {

    public static final Command CMD = new RestoreRecovery();

    private RestoreRecovery() {
        super(33000000);
    }

    /**
     * Returns 0 after restoring, whereas RestoreAppError returns 1.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        execution.restorRecovery();
        return 0;
    }
}
