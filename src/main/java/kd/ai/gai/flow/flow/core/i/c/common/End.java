/*
 * Closes an execution once all its children are closed and then halts: a root execution closes the
 * whole runtime, and a nested one ends itself.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class End extends Command {

    public static final Command CMD = new End(END);

    private End(int label) {
        super(label);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // Any child still counted aborts with IscBizException before any state is changed.
        if (execution.getChildrenCount() > 0) {
            throw new IscBizException(execution + " has not closed children.");
        }
        if (execution.getParent() == null) {
            execution.getRuntime().setClosed();
        } else {
            execution.end();
        }
        return HALT;
    }
}
