package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * The three labels share one behaviour: invoke has no side effects and always returns HALT.
 */
public class Pause extends Command {
    public static final Command CMD_AFTER_APP_STARTED = new Pause(PAUSE_AFTER_APP_STARTED);

    public static final Command CMD_AFTER_SUSPENDED = new Pause(PAUSE_AFTER_SUSPENDED);

    public static final Command CMD_AFTER_PARTIALLY_DONE = new Pause(PAUSE_AFTER_PARTIALLY_DONE);

    private Pause(int label) {
        super(label);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        return HALT;
    }

}
