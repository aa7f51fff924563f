package kd.ai.gai.flow.flow.core.i.c.async;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

class JumpToAsyncEnd extends Command {
    JumpToAsyncEnd() {
        super(JUMP_TO_ASYNC_END_ON_MAIN);
    }

    /**
     * This is the mirror of JumpAfterAsyncBegin: it returns NEXT only when the runtime is async.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        if (AsyncUtil.isAsync(execution)) {
            return NEXT;
        } else {
            return ASYNC_END;
        }
    }
}
