/*
 * Starts the child executions of a composite node, choosing the children from execution properties
 * set beforehand. setStartupChildren stores ids under STARTUP_CHILDREN and setStartupX stores them
 * under STARTUP_CHILDREN_X; each refuses once the execution has children. invoke, through the
 * shared CMD instance, prefers the first list, then the second, and otherwise starts the children
 * marked as start nodes. Every started child gets a new execution that shares the parent's data
 * area and is pushed onto the parent's runtime.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.ProcessElement;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.DebuggerBreakpoint;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

public class StartSubNodes extends Command implements DebuggerBreakpoint {

  public final static Command CMD = new StartSubNodes();

  private StartSubNodes() {
    super(START_SUB_NODES);
  }

  @Override
  public int invoke(ExecutionImpl e) {

    @SuppressWarnings("unchecked")
    List<String> startup = (List<String>) e.getProperty("STARTUP_CHILDREN");

    // STARTUP_CHILDREN wins when both properties are set, so the X list is read only when the
    // first is absent.
    if (startup == null) {

      startup = (List<String>) e.getProperty("STARTUP_CHILDREN_X");
      if (startup == null) {
        startDefaultStart(e);
      } else {
        startAssignedStartX(e, startup);
      }
    } else {
      startAssignedStart(e, startup);
    }

    return NEXT;
  }

  private void startDefaultStart(ExecutionImpl e) {

    NodeImpl parent = (NodeImpl) e.getDefine();

    DataAreaImpl area = e.getMemory();

    RuntimeImpl runtime = e.getRuntime();

    for (NodeImpl child : parent.getChildren()) {

      if (child.isStart()) {

        ExecutionImpl c = new ExecutionImpl(e, child, area);

        runtime.push(c);
      }
    }
  }

  private void startAssignedStart(ExecutionImpl e, List<String> startup) {

    NodeImpl parent = (NodeImpl) e.getDefine();

    DataAreaImpl area = e.getMemory();

    RuntimeImpl runtime = e.getRuntime();

    // Walks the children in definition order and tests membership, so the order of the stored list
    // does not matter and a repeated id still starts that child once.
    for (NodeImpl child : parent.getChildren()) {

      if (startup.contains(child.getId())) {

        ExecutionImpl c = new ExecutionImpl(e, child, area);

        runtime.push(c);
      }
    }
  }

  /**
   * Each id must name a direct child of the element this execution runs, with the parent compared
   * by reference. The first id that fails aborts the call before anything is stored.
   */
  public static void setStartupChildren(Execution e, String... startup) {

    if (e.getChildren().isEmpty()) {

      List<String> target = new ArrayList<>(startup.length);

      ProcessElement p = e.getDefine();
      Flow f = p.getFlow();

      for (String nodeId : startup) {

        if (f.getNode(nodeId).getParent() != p) {

          throw new IllegalArgumentException(
              String.format(
                  ResManager.loadKDString(
                      "节点“%1$s”不是“%2$s”的子节点。",
                      "StartSubNodes_5",
                      "isc-iscb-util"),
                  nodeId,
                  p));
        }

        target.add(nodeId);
      }

      e.setProperty("STARTUP_CHILDREN", target);

      return;
    }

    throw new IllegalArgumentException(
        String.format(
            ResManager.loadKDString(
                "节点实例“%s”已经启动了子节点。",
                "StartSubNodes_6",
                "isc-iscb-util"),
            e));
  }

  public static void setStartupX(Execution e, String... nodeIds) {

    // Unlike setStartupChildren, ids are checked only for existence in the flow, so they need not
    // be children of this node.
    if (e.getChildren().isEmpty()) {

      List<String> target = new ArrayList<>(nodeIds.length);

      Flow f = e.getDefine().getFlow();

      for (String nodeId : nodeIds) {

        if (f.getNode(nodeId) == null) {
          throw new IllegalArgumentException("Node '" + nodeId + "' not exists.");
        }

        target.add(nodeId);
      }

      e.setProperty("STARTUP_CHILDREN_X", target);

      return;

    } else {
      throw new IllegalArgumentException(
          String.format(
              ResManager.loadKDString(
                  "节点实例“%s”已经启动了子节点。",
                  "StartSubNodes_6",
                  "isc-iscb-util"),
              e));
    }
  }

  private void startAssignedStartX(ExecutionImpl e, List<String> startup) {

    DataAreaImpl area = e.getMemory();

    RuntimeImpl runtime = e.getRuntime();

    FlowImpl flow = e.getDefine().getFlow();

    // Follows the stored list's order, so a repeated id starts that node twice. Nodes are looked
    // up in the whole flow, not among this node's children.
    for (String nodeId : startup) {

      NodeImpl node = flow.getNode(nodeId);

      ExecutionImpl c = new ExecutionImpl(e, node, area);

      runtime.push(c);
    }
  }
}
