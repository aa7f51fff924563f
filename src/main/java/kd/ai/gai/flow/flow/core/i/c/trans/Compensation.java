package kd.ai.gai.flow.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * Compensation transitions. REGISTER (after the app) records the node's compensation transitions on
 * the execution of its block; START_UP (when that block is terminated) starts their targets as its
 * children, so the terminate waits for them; CHECK (on a compensation node) lets the node begin only
 * when it was started through a compensation transition, else it is disposed of.
 */
public class Compensation extends Command {

    static final String REGISTERED = "{compensations}";

    public static final Command CHECK = new Compensation(CHECK_COMPENSATION_BEFORE_BEGIN);

    public static final Command REGISTER = new Compensation(REGISTER_COMPENSATION_AFTER_APP);

    public static final Command START_UP = new Compensation(START_UP_COMPENSATION_ON_TERMINATED);

    private Compensation(int label) {
        super(label);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(ExecutionImpl e) {
        FlowImpl flow = e.getDefine().getFlow();
        if (this == CHECK) {
            TransitionImpl t = flow.getTransition(e.getTransitionId());
            return t != null && t.getType() == Transition.Type.COMPENSATION ? NEXT : DISPOSING;
        }
        if (this == REGISTER) {
            ExecutionImpl block = e.getParent();
            List<String> registered = (List<String>) block.getProperty(REGISTERED);
            if (registered == null) {
                registered = new ArrayList<>();
                block.setProperty(REGISTERED, registered);
            }
            for (TransitionImpl t : ((NodeImpl) e.getDefine()).getOutGoing()) {
                if (t.getType() == Transition.Type.COMPENSATION) {
                    registered.add(t.getId());
                }
            }
            return NEXT;
        }
        List<String> registered = (List<String>) e.getProperty(REGISTERED);
        if (registered != null) {
            for (String id : registered) {
                TransitionImpl t = flow.getTransition(id);
                ExecutionImpl c = new ExecutionImpl(e, t.getTarget(), e.getMemory());
                c.setPrior(null, t.getSource().getId(), id);
                e.getRuntime().push(c);
            }
            e.clearProperty(REGISTERED);
        }
        return NEXT;
    }
}
