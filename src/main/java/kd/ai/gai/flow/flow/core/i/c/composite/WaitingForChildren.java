package kd.ai.gai.flow.flow.core.i.c.composite;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;

/**
 * Returns 0 while any child execution remains and 1 once none do. The three instances differ only
 * in their label.
 */
public class WaitingForChildren extends Command  {

  public final static Command CMD_BEFORE_TERMINATED = new WaitingForChildren(35000001);

  public final static Command CMD_AFTER_STARTED = new WaitingForChildren(15000000);

  public final static Command CMD_AFTER_TRANSFERRED = new WaitingForChildren(21000000);

  private WaitingForChildren(int label) {
    super(label);
  }

  @Override
  public int invoke(ExecutionImpl e) {

    if (e.getChildrenCount() > 0) {

      return 0;
    }

    return 1;
  }
}
