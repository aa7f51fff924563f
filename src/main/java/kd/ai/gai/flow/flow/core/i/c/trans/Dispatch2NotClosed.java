package kd.ai.gai.flow.flow.core.i.c.trans;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * On a merging node: a new arrival hands its transition over to the earliest execution of the same
 * node that is still before its merge, in the same parent and data area, and disposes of itself.
 * The earliest one goes on to the merge.
 */
public class Dispatch2NotClosed extends Command {

    public static final Command CMD = new Dispatch2NotClosed();

    private Dispatch2NotClosed() {
        super(DISPATCH2NOT_CLOSED);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        for (ExecutionImpl s : e.getParent().getChildren()) {
            if (s.getDefine() == e.getDefine() && s.getMemory() == e.getMemory() && !s.isStarted()) {
                if (s == e) {
                    return NEXT;
                }
                Merge.addArrival(s, e.getTransitionId());
                e.getRuntime().push(s);
                return DISPOSING;
            }
        }
        return NEXT;
    }
}
