/*
 * Labels the active trace item with the path of the executing node, doing nothing when no trace is
 * current.
 */
package kd.ai.gai.flow.flow.core.i.c.app;

import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.trace.TraceItem;
import kd.ai.gai.flow.trace.TraceManager;

public class TraceUtil {

    static void setTag(ExecutionImpl e) {
        TraceItem current = TraceManager.current();
        if (current != null) {
            current.setTag(TraceUtil.getTag(e));
        }
    }

    private static String getTag(ExecutionImpl e) {

        FlowImpl flow = e.getRuntime().getFlow();
        if (flow == e.getDefine().getFlow()) {
            return e.getDefine().getId();
        }

        // For a node inside a nested flow, walks parent executions up to the first one whose flow
        // is the runtime's flow, joining node ids innermost first with '/'. For example, node n3
        // whose parent n1 belongs to the runtime's flow gives "n3/n1"; ids equal to "$" are
        // skipped. The walk expects such an ancestor to exist.
        StringBuilder sb = new StringBuilder();
        ExecutionImpl current = e;
        while (current.getDefine().getFlow() != flow) {
            appendNodeId(sb, current);
            current = current.getParent();
        }
        appendNodeId(sb, current);

        return sb.toString();
    }

    private static void appendNodeId(StringBuilder sb, ExecutionImpl current) {
        String nodeId = current.getDefine().getId();
        if ("$".equals(nodeId)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('/');
        }
        sb.append(nodeId);
    }
}
