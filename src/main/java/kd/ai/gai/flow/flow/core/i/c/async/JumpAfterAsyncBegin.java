/*
 * Branches on the runtime's async flag set by AsyncUtil.setAsync: an async thread gets READY and
 * the main runtime gets NEXT.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

class JumpAfterAsyncBegin extends Command {
    /**
     * This is a separate instance from AsyncUtil.JUMP_AFTER_ASYNC_BEGIN_ON_ASYNC, and it carries
     * the same label.
     */
    static public Command CMD = new JumpAfterAsyncBegin();

    JumpAfterAsyncBegin() {
        super(JUMP_AFTER_ASYNC_BEGIN_ON_ASYNC);
    }

    /**
     * Returns READY on an async runtime, and NEXT otherwise.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        if (AsyncUtil.isAsync(execution)) {
            return READY;
        } else {
            return NEXT;
        }
    }
}
