package kd.ai.gai.flow.flow.core.i.model;

import kd.ai.gai.flow.dt.DataType;

/**
 * A scope that declares variables: the flow, a node or a group. Each variable gets the next slot of
 * the flow's data area.
 */
public abstract class AbstractVariableScope extends AbstractExecutable {

	protected AbstractVariableScope(FlowImpl flow, String id, String title) {
		super(flow, id, title);
	}

	public VariableImpl newVariable(String id, String name, String title, DataType type) {
		FlowImpl flow = getFlow();
		// VariableImpl takes its address from the count, so the slot is reserved first.
		int address = flow.reserveSlot();
		VariableImpl v = new VariableImpl(id, title, name, type, this);
		flow.setSlot(address, v);
		addVariable(v);
		return v;
	}
}
