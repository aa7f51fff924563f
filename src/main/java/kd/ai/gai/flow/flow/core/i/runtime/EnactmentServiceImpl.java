/*
 * External operations on a running flow, each resolving an execution id through the runtime and
 * failing if it is unknown. It can append multi-instance children to a node whose start-sub-nodes
 * command supports that, or set a deferred choice. It can also jump: targets are checked to share
 * the source's parent block, new executions are pushed under the same parent and data area, and
 * the source is then terminated.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import java.util.Arrays;
import java.util.List;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.EnactmentService;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.composite.StartSubNodes4MultiInst;
import kd.ai.gai.flow.flow.core.i.c.trans.LazyChoice;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;

/**
 * <p>
 * 提供给外部接口类的实现。
 * </p>
 */
public class EnactmentServiceImpl implements EnactmentService {

    private RuntimeImpl runtime;

    EnactmentServiceImpl(RuntimeImpl runtime) {
        this.runtime = runtime;
    }

    @Override
    public void appendChildrenInstances(String execution, Object... values) {
        ExecutionImpl e = getExecution(execution);
        // Finds the node's START_SUB_NODES command; only the multi-instance variant accepts
        // appended values.
        int index = e.getDefine().seekCommand(Command.START_SUB_NODES);
        Command cmd = e.getDefine().getCommand(index);

        // The varargs array is wrapped as a fixed-size list view.
        List<Object> array = Arrays.asList(values);

        if (cmd instanceof StartSubNodes4MultiInst) {
            ((StartSubNodes4MultiInst) cmd).createChildrenAsMultiInst(e, array);
        }
        else {
            throw new IscBizException("(" + e + ") doesn't support multi-instance pattern!");
        }
    }

    private ExecutionImpl getExecution(String execution) {
        ExecutionImpl e = runtime.getExecution(execution);
        if (e == null) {
            throw new IscBizException("Execution (" + execution + ") doesn't exist!");
        }
        return e;
    }

    @Override
    public void setDeferredChoice(String execution, String... transitIds) {
        ExecutionImpl e = getExecution(execution);

        LazyChoice.setDeferredChoice(e, transitIds);
    }

    @Override
    public void jumpTo(String execution, String... nodes) {
        ExecutionImpl from = getExecution(execution);
        NodeImpl[] targets = checkNodes(from, nodes);
        // All targets are checked before any execution is created, so a target outside the block
        // leaves the flow unchanged; the source terminates only after the new executions are
        // queued.
        createExecutions(from, targets);
        from.terminate();
    }

    /**
     * 在源Execution的同一父节点下为每个目标节点创建Execution
     */
    private void createExecutions(ExecutionImpl from, NodeImpl[] targets) {
        ExecutionImpl parent = from.getParent();
        DataAreaImpl mem = from.getMemory();
        for (NodeImpl tar : targets) {
            ExecutionImpl next = new ExecutionImpl(parent, tar, mem);
            // Each new execution records the source execution and its node as its predecessor.
            next.setPrior(from.getId(), from.getDefine().getId(), null);
            runtime.push(next);
        }
    }

    private NodeImpl[] checkNodes(ExecutionImpl from, String... nodes) {
        NodeImpl src = (NodeImpl) from.getDefine();
        if (src.getParent() == null) {
            throw new IscBizException("Can't jump from root node!");
        }

        // The source must have been started by an execution of its own definition's parent node.
        if (from.getParent().getDefine() != src.getParent()) {
            throw new IscBizException("(" + from + ") wasn't started in its parent node!");
        }

        FlowImpl flow = src.getFlow();
        NodeImpl[] targets = new NodeImpl[nodes.length];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = flow.getNode(nodes[i]);
            // Each target must be a sibling of the source; e.g. a node inside a nested block is
            // rejected.
            if (src.getParent() != targets[i].getParent()) {
                throw new IscBizException(
                    "(" + src + ") and (" + targets[i] + ") don't exist in the same block!");
            }
        }
        return targets;
    }

}
