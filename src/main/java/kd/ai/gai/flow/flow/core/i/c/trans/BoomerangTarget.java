package kd.ai.gai.flow.flow.core.i.c.trans;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * On the source of a boomerang transition: waits until the target has come back, then runs the
 * node again from READY, up to its next deferred choice.
 */
public class BoomerangTarget extends Command {

    static final String RETURNED = "{boomerang_returned}";

    public static final Command INS = new BoomerangTarget();

    private BoomerangTarget() {
        super(BOOMERANG_TARGET);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        if (e.getProperty(RETURNED) == null) {
            return HALT;
        }
        e.clearProperty(RETURNED);
        return READY;
    }
}
