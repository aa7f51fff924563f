package kd.ai.gai.flow.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.plugin.Condition;

/**
 * Moves the execution along its node's outgoing transitions: one new sibling execution per chosen
 * transition, in declaration order, in the same data area.
 * <ul>
 * <li>DEFAULT: the transitions whose condition holds; when none holds, those without a condition.</li>
 * <li>ALL (AND split): every transition.</li>
 * <li>MULTI (multi-choice): every transition without a condition or whose condition holds.</li>
 * </ul>
 * Error and compensation transitions are never followed here.
 */
public class TransferNext extends Command {

    public static final Command DEFAULT = new TransferNext(0);

    public static final Command ALL = new TransferNext(1);

    public static final Command MULTI = new TransferNext(2);

    private int mode;

    private TransferNext(int mode) {
        super(TRANSFERRED_NEXT);
        this.mode = mode;
    }

    @Override
    public int invoke(ExecutionImpl e) {
        NodeImpl node = (NodeImpl) e.getDefine();
        List<TransitionImpl> conditional = new ArrayList<>();
        List<TransitionImpl> others = new ArrayList<>();
        for (TransitionImpl t : node.getOutGoing()) {
            if (t.getType() == Transition.Type.ERROR || t.getType() == Transition.Type.COMPENSATION) {
                continue;
            }
            Condition c = t.getCondition();
            if (c == null || mode == 1) {
                others.add(t);
            } else if (c.test(e)) {
                (mode == 2 ? others : conditional).add(t);
            }
        }
        if (conditional.isEmpty()) {
            conditional = others;
        }
        for (TransitionImpl t : conditional) {
            transfer(e, t);
        }
        return NEXT;
    }

    /**
     * Copies the transition's assignments and queues a new execution of its target after e.
     */
    public static void transfer(ExecutionImpl e, TransitionImpl t) {
        DataAreaImpl mem = e.getMemory();
        t.transferData(mem);
        ExecutionImpl next = new ExecutionImpl(e.getParent(), t.getTarget(), mem);
        next.setPrior(e.getId(), e.getDefine().getId(), t.getId());
        e.getRuntime().push(next);
    }

    @Override
    public String toString() {
        return mode == 0 ? "TransferNext" : mode == 1 ? "TransferNext[AND]" : "TransferNext[MULTI]";
    }
}
