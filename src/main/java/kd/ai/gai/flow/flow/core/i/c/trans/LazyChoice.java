package kd.ai.gai.flow.flow.core.i.c.trans;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * Deferred choice: the execution halts at TRANSFERRED_NEXT until setDeferredChoice names the
 * outgoing transitions to follow. After a boomerang transition it waits at BoomerangTarget for the
 * return; otherwise it goes on past it, to its ON_TRANSFERRED listeners.
 */
public class LazyChoice extends Command {

    private static final String CHOICE = "{deferred_choice}";

    public static final Command CMD = new LazyChoice();

    private LazyChoice() {
        super(TRANSFERRED_NEXT);
    }

    @Override
    public int invoke(ExecutionImpl e) {
        @SuppressWarnings("unchecked")
        List<String> choice = (List<String>) e.getProperty(CHOICE);
        if (choice == null) {
            return HALT;
        }
        e.clearProperty(CHOICE);
        boolean boomerang = false;
        for (String id : choice) {
            TransitionImpl t = e.getDefine().getFlow().getTransition(id);
            TransferNext.transfer(e, t);
            boomerang |= t.isBoomerang();
        }
        return boomerang ? NEXT : BOOMERANG_TARGET + 1;
    }

    /**
     * Records the choice among the outgoing transitions of the execution's node and wakes the
     * execution up.
     */
    public static void setDeferredChoice(ExecutionImpl e, String... transitionIds) {
        NodeImpl node = (NodeImpl) e.getDefine();
        List<String> choice = new ArrayList<>(transitionIds.length);
        for (String id : transitionIds) {
            TransitionImpl t = node.getFlow().getTransition(id);
            if (t == null || t.getSource() != node) {
                throw new IscBizException("Transition (" + id + ") doesn't leave " + node + "!");
            }
            choice.add(id);
        }
        e.setProperty(CHOICE, choice);
        e.getRuntime().signal(e.getId());
    }
}
