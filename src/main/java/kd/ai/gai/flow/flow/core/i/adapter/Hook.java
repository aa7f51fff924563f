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

    private Synchronizer sync;

    public Hook(int label, Synchronizer sync) {
        super(label);
        this.sync = sync;
    }

    @Override
    public int invoke(ExecutionImpl e) {
        if (sync == null) {
            return NEXT;
        }
        NodeExecutionSync node = sync instanceof NodeExecutionSync ? (NodeExecutionSync) sync : null;
        switch (getLabel()) {
        case BEGIN:
            TransitionImpl t = e.getTransitionId() == null ? null
                    : e.getDefine().getFlow().getTransition(e.getTransitionId());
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
        default:
        }
        return NEXT;
    }

    @Override
    public String toString() {
        String name;
        switch (getLabel()) {
        case BEGIN:
            name = "begin";
            break;
        case READY:
            name = "ready";
            break;
        case STARTED:
            name = "started";
            break;
        case COMPLETE:
            name = "complete";
            break;
        case FAIL:
            name = "fail";
            break;
        case SUSPEND:
            name = "suspend";
            break;
        case RESUME:
            name = "resume";
            break;
        default:
            name = "terminate";
        }
        return sync == null ? name : "S: " + name;
    }
}
