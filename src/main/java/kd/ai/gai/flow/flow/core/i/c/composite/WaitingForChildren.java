package kd.ai.gai.flow.flow.core.i.c.composite;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * Returns HALT while any child execution remains and NEXT once none do. The three instances differ only
 * in their label.
 */
public class WaitingForChildren extends Command  {

  public final static Command CMD_BEFORE_TERMINATED = new WaitingForChildren(WAITING_FOR_CHILDREN_BEFORE_TERMINATED);

  public final static Command CMD_AFTER_STARTED = new WaitingForChildren(WAIT_FOR_CHILDREN_AFTER_STARTED);

  public final static Command CMD_AFTER_TRANSFERRED = new WaitingForChildren(WAIT_FOR_CHILDREN_AFTER_TRANSFERRED);

  private WaitingForChildren(int label) {
    super(label);
  }

  @Override
  public int invoke(ExecutionImpl e) {

    if (e.getChildrenCount() > 0) {

      return HALT;
    }

    return NEXT;
  }
}
