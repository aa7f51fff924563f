/*
 * Command that passes a node execution's lifecycle phase, chosen by the command's label, on to a
 * Synchronizer. invoke picks the callback from the label and returns NEXT on every path, so a hook
 * never alters the command sequence. Without a synchronizer it does nothing.
 */
package kd.ai.gai.flow.flow.core.i.adapter;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.plugin.NodeExecutionSync;
import kd.ai.gai.flow.flow.core.plugin.Synchronizer;

/**
 * Tells the node's synchronizer that the execution has reached the phase of this label. Ready and
 * started are told only to a NodeExecutionSync; begin becomes reenter on a backward transition.
 */
public class Hook extends Command {

    /**
     * Used only by toString.
     */
    private String name;

    /**
     * May be null, and then invoke does nothing but return NEXT.
     */
    private Synchronizer sync;

    public Hook(int label, String name, Synchronizer sync) {
        super(label);
        this.name = name;
        this.sync = sync;
    }

    @Override
    public int invoke(ExecutionImpl e) {
        if (sync == null) {
            return NEXT;
        }
        // Null when the synchronizer is a plain Synchronizer, which therefore never gets ready,
        // started or reenter calls.
        NodeExecutionSync node = sync instanceof NodeExecutionSync ? (NodeExecutionSync) sync : null;
        switch (getLabel()) {
        case BEGIN:
            // An execution with no transition id, or whose id matches no transition, is handled as
            // a normal begin.
            TransitionImpl t = e.getTransitionId() == null ? null
                    : e.getDefine().getFlow().getTransition(e.getTransitionId());
            // Reenter needs all three conditions: a NodeExecutionSync, a known transition, and
            // that transition marked backward. A plain Synchronizer gets begin even when the
            // execution arrives over a backward transition.
            if (node != null && t != null && t.isBackward()) {
                node.reenter(e);
            } else {
                sync.begin(e);
            }
            break;
        case READY:
            if (node != null) {
                node.ready(e);
            }
            break;
        case STARTED:
            if (node != null) {
                node.started(e);
            }
            break;
        case COMPLETE:
            sync.complete(e);
            break;
        case FAIL:
            sync.fail(e);
            break;
        case SUSPEND:
            sync.suspend(e);
            break;
        case RESUME:
            sync.resume(e);
            break;
        case TERMINATE:
            sync.terminate(e);
            break;
        // Labels with no phase listed here pass through without any call.
        default:
        }
        return NEXT;
    }

    @Override
    public String toString() {
        // The "S: " prefix marks hooks that carry a synchronizer, e.g. "S: ready" against plain
        // "ready".
        return sync == null ? name : "S: " + name;
    }
}
