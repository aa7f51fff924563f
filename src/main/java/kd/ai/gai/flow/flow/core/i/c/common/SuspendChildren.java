package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class SuspendChildren extends Command {

    public static final Command CMD = new SuspendChildren();

    private SuspendChildren() {
        super(SUSPEND_CHILDREN);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // Only direct children are suspended. With no children, this just returns NEXT.
        for (ExecutionImpl child : execution.getChildren()) {
            child.suspend();
        }
        return NEXT;
    }
}
