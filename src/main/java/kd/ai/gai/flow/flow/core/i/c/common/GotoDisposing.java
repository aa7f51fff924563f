package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class GotoDisposing extends Command {

    public static final Command CMD = new GotoDisposing();

    protected GotoDisposing() {
        super(35000002);
    }

    /**
     * Always returns 24999900, whatever state the execution is in.
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        return 24999900;
    }
}
