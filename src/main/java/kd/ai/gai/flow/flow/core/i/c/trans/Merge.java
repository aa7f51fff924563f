package kd.ai.gai.flow.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * Joins the arrivals on a node; it halts until the join is complete. The execution is queued again
 * by each new arrival (Dispatch2NotClosed) and whenever a sibling ends.
 * <ul>
 * <li>AND: every forward incoming transition has arrived.</li>
 * <li>SMART: no other execution of the same parent and data area can still arrive, that is, none
 * whose node leads here and no other execution of this node waiting to hand its arrival over.</li>
 * </ul>
 */
public class Merge extends Command {

    private static final String ARRIVALS = "{arrivals}";

    public static final Command AND = new Merge(true);

    public static final Command SMART = new Merge(false);

    private boolean and;

    private Merge(boolean and) {
        super(MERGE);
        this.and = and;
    }

    @SuppressWarnings("unchecked")
    static void addArrival(ExecutionImpl e, String transitionId) {
        List<String> arrivals = (List<String>) e.getProperty(ARRIVALS);
        if (arrivals == null) {
            arrivals = new ArrayList<>();
            e.setProperty(ARRIVALS, arrivals);
        }
        arrivals.add(transitionId);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        NodeImpl node = (NodeImpl) e.getDefine();
        if (and) {
            List<?> arrivals = (List<?>) e.getProperty(ARRIVALS);
            for (TransitionImpl t : node.getInComing()) {
                if (t.isBackward() || t.getType() == Transition.Type.ERROR
                        || t.getType() == Transition.Type.COMPENSATION || t.getId().equals(e.getTransitionId())
                        || (arrivals != null && arrivals.contains(t.getId()))) {
                    continue;
                }
                return HALT;
            }
        } else {
            for (ExecutionImpl s : e.getParent().getChildren()) {
                if (s == e || s.getMemory() != e.getMemory() || !(s.getDefine() instanceof NodeImpl)) {
                    continue;
                }
                NodeImpl other = (NodeImpl) s.getDefine();
                if (other == node ? !s.isStarted() : node.getParent().getGraph().reaches(other, node)) {
                    return HALT;
                }
            }
        }
        e.clearProperty(ARRIVALS);
        return NEXT;
    }

    @Override
    public String toString() {
        return and ? "Merge[AND]" : "Merge[SMART]";
    }
}
