package kd.ai.gai.flow.flow.core.i.c.trans;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * On the target of a boomerang transition: an execution that came along a boomerang transition
 * returns to the execution it came from instead of following its own transitions.
 */
public class DynamicChoice extends Command {

    public static final Command INS = new DynamicChoice();

    private DynamicChoice() {
        super(DYNAMIC_CHOICE);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        String id = e.getTransitionId();
        TransitionImpl t = id == null ? null : e.getDefine().getFlow().getTransition(id);
        if (t == null || !t.isBoomerang()) {
            return NEXT;
        }
        ExecutionImpl source = e.getRuntime().getExecution(e.getPriorId());
        if (source != null) {
            source.setProperty(BoomerangTarget.RETURNED, e.getId());
            e.getRuntime().push(source);
        }
        return DISPOSING;
    }
}
