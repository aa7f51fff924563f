/*
 * When its condition holds for the running execution, this command finds every execution of the
 * configured node in the runtime. It then terminates all of their children except the running
 * execution. A terminated child's data area is also marked canceled, but only when that parent
 * hosts it, so a child sharing a data area hosted elsewhere keeps that area.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.plugin.Condition;

public class TerminateChildrenAndSubMemory extends Command {
    private Condition condition;
    private String node;

    public TerminateChildrenAndSubMemory(String node, Condition condition) {
        super(VAR_CANCEL_CHILDREN);
        this.node = node;
        this.condition = condition;
    }

    @Override
    public int invoke(ExecutionImpl execution) {
        // When the condition fails, nothing is terminated and NEXT is still returned.
        if (!condition.test(execution)) {
            return NEXT;
        }

        // For example, node N may have two executions with three children each, and the running
        // execution may be one of those children; then five children are terminated.
        for (ExecutionImpl parent : execution.getRuntime().getExecutions(node)) {
            for (ExecutionImpl child : parent.getChildren()) {
                // Skipping the running execution stops the command from terminating itself when it
                // runs inside one of those children.
                if (child != execution) {
                    child.terminate();
                    cancelSubMemory(parent, child);
                }
            }
        }
        return NEXT;
    }

    private void cancelSubMemory(ExecutionImpl parent, ExecutionImpl child) {
        DataAreaImpl subMemory = child.getMemory();
        if (subMemory.getHost() != parent) {
            return;
        }
        subMemory.setCanceled();
    }

    @Override
    public String toString() {
        // The output is the class name, the node in brackets, then "when" and the condition's
        // text.
        return getClass().getSimpleName() + "[" + node + "] when " + condition;
    }
}
