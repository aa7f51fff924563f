package kd.ai.gai.flow.flow.core.i.c.async;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class DisableErrorTransferOnAsyncEnd extends Command {
    DisableErrorTransferOnAsyncEnd() {
        super(DISABLE_ERROR_TRANSFER_ON_ASYNC);
    }

    /**
     * Returns THROW_ERROR (ThrowError's label) on an async runtime, and NEXT otherwise.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        if (AsyncUtil.isAsync(execution)) {
            return THROW_ERROR;
        } else {
            return NEXT;
        }
    }
}
