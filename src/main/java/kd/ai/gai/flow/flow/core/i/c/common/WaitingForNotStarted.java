/*
 * Gate command that scans the parent's children, matching them by node definition identity.
 */
package kd.ai.gai.flow.flow.core.i.c.common;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class WaitingForNotStarted extends Command {
    public static final Command CMD = new WaitingForNotStarted(WAITING_FOR_NOT_STARTED);

    private WaitingForNotStarted(int label) {
        super(label);
    }

    /**
     * 同级的同名node是否全部启动。如果全部启动，则继续执行后续操作；如果没有全部启动，则等待。
     * 注：不判断是否结束。
     */
    @Override
    public int invoke(ExecutionImpl execution) {
        // A parent is required, and the running execution is among the children it checks. For
        // example, with three siblings of node A and one not yet started, the result is HALT; once
        // all three have started, it is NEXT.
        for (ExecutionImpl other : execution.getParent().getChildren()) {
            if (other.getDefine() == execution.getDefine() && !other.isStarted()) {
                // Returns HALT at the first same-node sibling that has not started.
                return HALT;
            }
        }
        return NEXT;
    }
}
