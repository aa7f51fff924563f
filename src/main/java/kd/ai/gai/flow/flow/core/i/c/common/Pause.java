package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * The three labels share one behaviour: invoke has no side effects and always returns 0.
 */
public class Pause extends Command {
    public static final Command CMD_AFTER_APP_STARTED = new Pause(7000000);

    public static final Command CMD_AFTER_SUSPENDED = new Pause(30000000);

    public static final Command CMD_AFTER_PARTIALLY_DONE = new Pause(8000003);

    private Pause(int label) {
        super(label);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        return 0;
    }

}
