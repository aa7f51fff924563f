/*
 * Collects member node ids while the model is built and binds them at compile. There, each member
 * is looked up in the flow, recorded here and given this group, which puts the group's variables
 * into that node's visible names above its parent's. The group's own lookup sees only the flow's
 * variables.
 */
package kd.ai.gai.flow.flow.core.i.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.flow.core.Group;

/**
 * A weak structure: a set of nodes that share the group's variables.
 */
public class GroupImpl extends AbstractVariableScope implements Group {

	private List<String> members = new ArrayList<>();
	private LinkedHashMap<String, NodeImpl> nodes = new LinkedHashMap<>();

	GroupImpl(FlowImpl flow, String id, String title) {
		super(flow, id, title);
	}

	/**
	 * Only the id is kept until compile, so the node may be created after this call.
	 */
	public void addMember(String nodeId) {
		members.add(nodeId);
	}

	@Override
	public Map<String, NodeImpl> getNodes() {
		// Empty until compile, and returned without a copy.
		return nodes;
	}

	@Override
	public NodeImpl getNode(String id) {
		return nodes.get(id);
	}

	@Override
	Map<String, VariableImpl> getOtherAvailableVariables() {
		return getFlow().getAvailableVariables();
	}

	@Override
	void compile() {
		for (String id : members) {
			NodeImpl node = getFlow().getNode(id);
			nodes.put(id, node);
			node.addGroup(this);
		}
		super.compile();
	}

	@Override
	void dumpMicroProgram(StringBuilder sb) {
		sb.append("\r\n  ").append(this).append(' ').append(members).append(':');
		for (VariableImpl v : getVariables().values()) {
			v.dumpMicroProgram(sb);
		}
	}
}
