package kd.ai.gai.flow.flow.core.i.c.trans;

import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

/**
 * Follows the node's error transitions whose condition holds: the error counts as handled, so it is
 * taken off the runtime, and the failed execution is disposed of. Without such a transition, or
 * while the execution still has children, the error goes on to THROW_ERROR.
 */
public class ErrorTransfer extends Command {

    public static final Command CMD = new ErrorTransfer();

    private ErrorTransfer() {
        super(ERROR_TRANSFER);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        if (e.getChildrenCount() > 0) {
            return NEXT;
        }
        boolean transferred = false;
        for (TransitionImpl t : ((NodeImpl) e.getDefine()).getOutGoing()) {
            if (t.getType() == Transition.Type.ERROR && (t.getCondition() == null || t.getCondition().test(e))) {
                TransferNext.transfer(e, t);
                transferred = true;
            }
        }
        if (!transferred) {
            return NEXT;
        }
        RuntimeImpl runtime = e.getRuntime();
        if (runtime.getError() != null) {
            runtime.popError();
        }
        return DISPOSING;
    }
}
