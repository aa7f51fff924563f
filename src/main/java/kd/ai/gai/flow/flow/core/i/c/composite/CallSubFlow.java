/*
 * Starts a sub-flow as a child execution. invoke loads the sub-flow through the loader and checks
 * that its output and input counts match the returns and params arrays. It then copies each caller
 * value into a fresh data area laid out by the sub-flow's input variables, and pushes a new
 * execution rooted at the sub-flow's root onto the caller's runtime. It returns NEXT without
 * waiting for the sub-flow.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import java.util.List;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.DebuggerBreakpoint;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.plugin.SubFlowLoader;

public class CallSubFlow extends Command implements DebuggerBreakpoint {
  private SubFlowLoader loader;

  private VariableImpl[] params;

  private VariableImpl[] returns;

  public CallSubFlow(SubFlowLoader loader, VariableImpl[] params, VariableImpl[] returns) {

    super(APP_INVOCATION);

    this.loader = loader;
    // Both arrays are cloned, so later reassignments in the caller's arrays cannot change this
    // command. In the shown code, returns is used only for the output count check.
    this.returns = returns.clone();
    this.params = params.clone();
  }

  public SubFlowLoader getLoader() {
    return loader;
  }

  @Override
  public int invoke(ExecutionImpl e) {

    FlowImpl subFlow = checkSubFlow(e);

    List<VariableImpl> formalParams = checkParams(subFlow);

    int[] input_a = new int[params.length];
    Object[] input_v = new Object[params.length];

    prepareParams(e, formalParams, input_a, input_v);

    DataAreaImpl mem = new DataAreaImpl(e, subFlow, input_a, input_v);

    ExecutionImpl sub = new ExecutionImpl(e, subFlow.getRoot(), mem);
    e.getRuntime().push(sub);

    return NEXT;
  }

  private void prepareParams(
      ExecutionImpl e,
      List<VariableImpl> formalParams,
      int[] input_a,
      Object[] input_v) {
    // Parameters match by position: params[i] feeds formal input i. For example, with formals x at
    // address 5 and y at address 7, input_a becomes {5, 7} and input_v holds the caller's two
    // values narrowed to the types of x and y.
    for (int i = 0; i < params.length; i++) {
      VariableImpl var = formalParams.get(i);
      input_a[i] = var.getAddress();
      input_v[i] = var.getType().narrow(e.get(params[i]));
    }
  }

  private List<VariableImpl> checkParams(FlowImpl subFlow) {

    List<VariableImpl> formalParams = subFlow.getInputVariables();
    if (formalParams.size() != params.length) {
      throw new IscBizException("Input parameters dismatched!");
    }
    return formalParams;
  }

  private FlowImpl checkSubFlow(ExecutionImpl e) {
    FlowImpl subFlow = (FlowImpl) loader.getFlow(e);
    if (subFlow.getOutputVariables().size() != returns.length) {
      throw new IscBizException("Output parameters dismatched!");
    }
    return subFlow;
  }
}
