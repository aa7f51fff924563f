package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class TerminateChildren extends Command {

    public static final Command CMD = new TerminateChildren();

    private TerminateChildren() {
        super(TERMINATE_CHILDREN);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // Only direct children are terminated. With no children, this just returns NEXT.
        for (ExecutionImpl child : execution.getChildren()) {
            child.terminate();
        }
        return NEXT;
    }
}
