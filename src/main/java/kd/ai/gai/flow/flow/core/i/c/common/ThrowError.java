package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class ThrowError extends Command {
    public static final Command CMD = new ThrowError();

    private ThrowError() {
        super(THROW_ERROR);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // A root execution has no parent, so nothing is failed. Returns NEXT either way.
        ExecutionImpl parent = execution.getParent();
        if (parent != null) {
            parent.bizFailed();
        }
        return NEXT;
    }
}
