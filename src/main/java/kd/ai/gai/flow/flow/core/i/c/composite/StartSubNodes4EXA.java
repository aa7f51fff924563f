/*
 * Starts, through the shared CMD instance, every child of the current node that carries the
 * ExecuteInAdvance pattern. Each gets a new execution on the parent's data area, pushed onto the
 * runtime.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.DebuggerBreakpoint;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.pattern.ExecuteInAdvance;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

public class StartSubNodes4EXA extends Command implements DebuggerBreakpoint {

  public final static Command CMD = new StartSubNodes4EXA();

  private StartSubNodes4EXA() {
    super(START_EXA_NODES);
  }

  @Override
  public int invoke(ExecutionImpl e) {

    NodeImpl parent = (NodeImpl) e.getDefine();

    DataAreaImpl area = e.getMemory();

    RuntimeImpl runtime = e.getRuntime();

    for (NodeImpl child : parent.getChildren()) {

      // Unlike StartSubNodes, whether the child is a start node is not checked here.
      if (child.exists(ExecuteInAdvance.PATTERN)) {

        ExecutionImpl c = new ExecutionImpl(e, child, area);

        runtime.push(c);
      }
    }

    return NEXT;
  }
}
