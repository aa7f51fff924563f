package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class ResumeChildren extends Command {

    public static final Command CMD = new ResumeChildren();

    private ResumeChildren() {
        super(RESUME_CHILDREN);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // Only direct children are resumed. With no children, this just returns NEXT.
        for (ExecutionImpl child : execution.getChildren()) {
            child.resume();
        }
        return NEXT;
    }
}
