/*
 * Wakes the parent execution if it is paused. The parent is signalled only when it exists and its
 * current command is a Pause; otherwise nothing happens, and NEXT is returned either way.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.common.Pause;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

public class SubFlowIsDone extends Command {

  public final static Command CMD = new SubFlowIsDone();

  private SubFlowIsDone() {
    super(SUB_FLOW_IS_DONE);
  }

  @Override
  public int invoke(ExecutionImpl e) {

    e = e.getParent();

    if (e != null) {
      Object o = e.current();
      if (o instanceof Pause) {
        e.signal();
      }
    }

    return NEXT;
  }
}
