/*
 * Hooks the debugger into flow execution. At the start of each execution step, it checks that the
 * debugger is enabled and that the resource holds a breakpoint for the step's definition and
 * command index. It then hands the coordinator a runtime view, the hit line number and all
 * breakpoint lines. The runtime view exposes a read-only context for evaluating expressions while
 * execution is stopped.
 */
package kd.ai.gai.flow.flow.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ai.gai.flow.debugger.DebugCoordinator;
import kd.ai.gai.flow.debugger.DebuggableResource;
import kd.ai.gai.flow.debugger.DebuggableRuntime;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowTrace;
import kd.ai.gai.flow.flow.core.i.model.AbstractVariableScope;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.script.context.Context;
import kd.ai.gai.flow.script.encoding.Hash;

/**
 * <pre>
 * 流程调试运行轨迹，命中断点时交给调试协调器处理
 *
 * </pre>
 */
public class FlowDebuggerTrace implements FlowTrace {
	private FlowDebuggerResource res;

	public FlowDebuggerTrace(FlowDebuggerResource res) {
		this.res = res;
	}

	@Override
	public FlowTrace clone() {
		// Clones share the same resource, so breakpoints set through one trace apply to all of
		// them.
		return new FlowDebuggerTrace(res);
	}

	@Override
	public void begin(final Execution e) {
		DebugCoordinator c = DebugCoordinator.REF.get();

		if (!c.isDebuggerEnabled()) {
			return;
		}

		if (!res.hasBreakpoint(e)) {
			return;
		}

		DebuggableRuntime runtime = newDebuggableRuntime(e);
		c.handleBreakpoint(runtime, res.getLine(e), res.collectBreakpoints());
	}

	private DebuggableRuntime newDebuggableRuntime(final Execution e) {
		return new DebuggableRuntime() {
			// The id is computed once per runtime view by hashing the runtime id and the current
			// thread's string form.
			private String id = Hash.md5(e.getRuntime().getId() + "@" + Thread.currentThread());

			@Override
			public String getId() {
				return id;
			}

			@Override
			public DebuggableResource getResource() {
				return res;
			}

			@Override
			public Context getContext() {
				return new Context() {
					@Override
					public Object get(String property) {
						// "#vars" returns variable names mapped to their titles. Other names try
						// the transient runtime properties first, then the execution's own values.
						if ("#vars".equals(property)) {
							return getVariables(e);
						}

						Object value = e.getRuntime().getTransientProperty(property);
						if (value != null) {
							return value;
						}

						return e.get(property);
					}

					private Object getVariables(Execution e) {
						AbstractVariableScope scope = (AbstractVariableScope)e.getDefine();
						Map<String, VariableImpl> availableVariables = scope.getAvailableVariables();
						
						// LinkedHashMap keeps the order in which getAvailableVariables yields the
						// variables.
						Map<String, String> vars = new LinkedHashMap<>(availableVariables.size());
						for (Map.Entry<String, VariableImpl> i : availableVariables.entrySet()) {
							vars.put(i.getKey(), i.getValue().getTitle());
						}
						
						return vars;
					}

					@Override
					public boolean set(String property, Object value) {
						// Writes are refused and contains always reports false, so the context can
						// only be read through get.
						return false;
					}

					@Override
					public boolean contains(String property) {
						return false;
					}
				};
			}
		};
	}

	@Override
	public boolean end(Execution e, boolean success) {
		return false;
	}

	@Override
	public void endFlow() {
	}

}
