/*
 * Signals the parent of the nearest enclosing execution whose node id is "$", without waiting for
 * the children to finish.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class SubFlowIsPartiallyDone extends Command {

  public final static Command CMD = new SubFlowIsPartiallyDone();

  private SubFlowIsPartiallyDone() {
    super(SUB_FLOW_IS_PARTIALLY_DONE);
  }

  @Override
  public int invoke(ExecutionImpl e) {

    // climb up to the execution of the sub-flow's root scope
    while (!e.getDefine().getId().equals("$")) {
      e = e.getParent();
    }

    // That parent is signalled whatever command it is on, unlike SubFlowIsDone, which first checks
    // for a Pause.
    e.getParent().signal();

    return NEXT;
  }
}
