/*
 * Runs a block's start children once per element of a collection, each run in its own data area.
 * invoke resets the count variable to zero, reads the collection at the split variable, builds one
 * seeded data area per element, starts the children in each, and then clears the return variables.
 * The count variable keeps the running total of instances and also fixes each instance's INDEX.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.DebuggerBreakpoint;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;

public class StartSubNodes4MultiInst extends Command implements DebuggerBreakpoint {

  /**
   * Property of an instance's data area: the instance's position among the block's instances.
   */
  public static final String INDEX = "{instance_index}";

  private NodeImpl parent;

  private VariableImpl splitVar;

  private VariableImpl splitShadow;

  private VariableImpl[] paramVars;

  private VariableImpl[] returnVars;

  private VariableImpl countVar;

  public StartSubNodes4MultiInst(
      NodeImpl parent,
      VariableImpl splitVar,
      VariableImpl splitShadow,
      VariableImpl[] paramVars,
      VariableImpl[] returnVars,
      VariableImpl countVar) {

    super(START_SUB_NODES);

    this.parent = parent;

    this.splitVar = splitVar;

    this.countVar = countVar;

    this.splitShadow = splitShadow;

    this.paramVars = paramVars.clone();

    this.returnVars = returnVars.clone();
  }

  @Override
  public int invoke(ExecutionImpl e) {

    e.set(countVar, 0);

    Collection<?> splitValues = (Collection<?>) e.getMemory().getAt(splitVar);

    createChildrenAsMultiInst(e, splitValues);

    clearReturnVars(e);

    return NEXT;
  }

  private void clearReturnVars(ExecutionImpl e) {

    for (VariableImpl v : returnVars) {

      e.clear(v);
    }
  }

  /**
   * Because it is public, it can add instances later. Each call raises the count by the
   * collection's size and throws on an empty collection.
   */
  public void createChildrenAsMultiInst(ExecutionImpl e, Collection<?> splitValues) {

    checkInstanceCount(e, splitValues);

    RuntimeImpl runtime = e.getRuntime();

    int[] addresses = getParamAddresses();

    Object[] values = getParamValues(e);

    List<DataAreaImpl> mems = createSubMemories(e, addresses, values, splitValues);

    startSubNodes(e, runtime, mems);
  }

  private void checkInstanceCount(ExecutionImpl e, Collection<?> splitValues) {

    int count = splitValues.size();
    if (count == 0) {
      throw new IscBizException("Variable '" + countVar.getName() + "' is empty!");
    }

    // The new total is stored before any data area is built, which the INDEX arithmetic in
    // createSubMemories relies on.
    count += (int) e.get(countVar);

    e.set(countVar, count);
  }

  private void startSubNodes(ExecutionImpl e, RuntimeImpl runtime, List<DataAreaImpl> memories) {

    for (DataAreaImpl mem : memories) {

      startSubNodes(e, parent, mem, runtime);
    }
  }

  private List<DataAreaImpl> createSubMemories(
      ExecutionImpl e,
      int[] addresses,
      Object[] values,
      Collection<?> list) {

    ArrayList<DataAreaImpl> memories = new ArrayList<>(list.size());

    FlowImpl flow = this.parent.getFlow();

    // For example, a first call with three elements sets the count to 3 and gives INDEX values 0,
    // 1 and 2. A later call with two elements raises the count to 5 and gives INDEX values 3 and
    // 4.
    for (Object v : list) {

      // the slot after the parameters holds the current split value (shadow address)
      values[paramVars.length] = v;

      DataAreaImpl mem = new DataAreaImpl(e, flow, addresses, values);

      // the count already includes these instances
      mem.setProperty(INDEX, (int) e.get(countVar) - list.size() + memories.size());

      memories.add(mem);
    }

    return memories;
  }

  private Object[] getParamValues(ExecutionImpl e) {

    Object[] values = new Object[paramVars.length + 2];

    for (int i = 0; i < paramVars.length; i++) {
      values[i] = e.get(paramVars[i]);
    }

    values[paramVars.length + 1] = null;

    return values;
  }

  private int[] getParamAddresses() {

    // For n parameters, the parameters sit at 0..n-1, splitShadow at n and splitVar at n+1.
    // getParamValues matches this layout, so each instance sees its element in the shadow variable
    // and null in the split variable.
    int[] addresses = new int[paramVars.length + 2];

    for (int i = 0; i < paramVars.length; i++) {
      addresses[i] = paramVars[i].getAddress();
    }

    addresses[paramVars.length + 1] = splitVar.getAddress();

    addresses[paramVars.length] = splitShadow.getAddress();

    return addresses;
  }

  private void startSubNodes(
      ExecutionImpl e,
      NodeImpl parent,
      DataAreaImpl area,
      RuntimeImpl runtime) {

    // Uses the parent field fixed at construction, not the executing node.
    for (NodeImpl child : parent.getChildren()) {

      if (child.isStart()) {

        ExecutionImpl c = new ExecutionImpl(e, child, area);

        runtime.push(c);
      }
    }
  }
}
