package kd.ai.gai.flow.flow.core.i.c.async;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class DisableErrorTransferOnAsyncEnd extends Command {
    DisableErrorTransferOnAsyncEnd() {
        super(26000050);
    }

    /**
     * Returns 27000000 (ThrowError's label) on an async runtime, and 1 otherwise.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        if (AsyncUtil.isAsync(execution)) {
            return 27000000;
        } else {
            return 1;
        }
    }
}
