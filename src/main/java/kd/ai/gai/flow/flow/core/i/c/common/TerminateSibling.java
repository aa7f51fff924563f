/*
 * Climbs from the running execution to the ancestor created for the given node. It then terminates
 * that ancestor's siblings that share its data area and whose node id was registered through
 * addExclusiveNode. Ids must be added before invoke runs, because with an empty set nothing is
 * terminated.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import java.util.HashSet;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class TerminateSibling extends Command {
    /**
     * Duplicate ids collapse in the set.
     */
    private HashSet<String> nodes = new HashSet<>();
    private NodeImpl node;

    public TerminateSibling(NodeImpl node, int label) {
        super(label);
        this.node = node;
    }

    public void addExclusiveNode(String nodeId) {
        nodes.add(nodeId);
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // The running execution must be, or descend from, an execution of node.
        while (execution.getDefine() != node) {
            execution = execution.getParent();
        }

        DataAreaImpl mem = execution.getMemory();
        for (ExecutionImpl sibling : execution.getParent().getChildren()) {
            // Siblings with a different data area keep running even when their node id is listed.
            if (sibling != execution && sibling.getMemory() == mem
                    && nodes.contains(sibling.getDefine().getId())) {
                sibling.terminate();
            }
        }
        return NEXT;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + this.nodes;
    }
}
