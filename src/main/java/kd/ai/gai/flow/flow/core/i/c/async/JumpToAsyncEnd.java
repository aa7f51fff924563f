package kd.ai.gai.flow.flow.core.i.c.async;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

class JumpToAsyncEnd extends Command {
    JumpToAsyncEnd() {
        super(99);
    }

    /**
     * This is the mirror of JumpAfterAsyncBegin: it returns 1 only when the runtime is async.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        if (AsyncUtil.isAsync(execution)) {
            return 1;
        } else {
            return 19999001;
        }
    }
}
