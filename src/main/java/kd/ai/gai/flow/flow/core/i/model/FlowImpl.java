/*
 * Holds a flow model built through newNode, newTransition and newGroup, each keyed by id in
 * creation order, plus a slot list that gives every variable created through newVariable an
 * address in the data area. compile must run once after building. It binds groups, marks start
 * nodes and backward transitions, applies patterns and adds each node's default commands. Only
 * after that are variable lookups cached. newInstance and fromJson create RuntimeImpl objects
 * bound to this model, and the dump methods render its micro programs and node tree as text.
 */
package kd.ai.gai.flow.flow.core.i.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.Logger;
import kd.ai.gai.flow.flow.core.i.arithmetic.Graph;
import kd.ai.gai.flow.flow.core.i.runtime.RuntimeImpl;
import kd.ai.gai.flow.flow.core.plugin.Condition;

/**
 * The flow model. Its nodes hang below the root node "$"; node, transition and group ids are
 * unique flow-wide, and every variable of every scope has a slot of its own.
 */
public class FlowImpl extends AbstractVariableScope implements Flow {

	private int version;
	private String crc;
	private boolean sub;
	/**
	 * Set at the end of compile; AbstractExecutable caches a scope's available variables only once
	 * this is true.
	 */
	private boolean compiled;
	private boolean hasAsyncNodes;
	private Logger logger;

	/**
	 * The root is not kept in nodes; getNode maps "$" to it, and compile adds it in front of the
	 * other nodes.
	 */
	private NodeImpl root;
	/**
	 * Every other node, nested ones included; put replaces an entry that has the same id.
	 */
	private LinkedHashMap<String, NodeImpl> nodes = new LinkedHashMap<>();
	private LinkedHashMap<String, TransitionImpl> transitions = new LinkedHashMap<>();
	private LinkedHashMap<String, GroupImpl> groups = new LinkedHashMap<>();
	/**
	 * A list index is a variable's address; variableCount is the size of this list.
	 */
	private List<VariableImpl> slots = new ArrayList<>();
	private List<VariableImpl> inputs = new ArrayList<>();
	private List<VariableImpl> outputs = new ArrayList<>();

	/**
	 * AbstractElement gets null as the flow because getFlow is overridden to return this. The root
	 * is created here with no parent and is never put in nodes.
	 */
	public FlowImpl(String systemName, String title, int version, String crc, boolean sub) {
		super(null, systemName, title);
		this.version = version;
		this.crc = crc;
		this.sub = sub;
		this.root = new NodeImpl(this, "$", title, null);
	}

	@Override
	public FlowImpl getFlow() {
		return this;
	}

	//==== building =============================================================

	public NodeImpl newNode(String id, String title, NodeImpl parent) {
		// NodeImpl's constructor also appends the node to the parent's children, which
		// dumpMicroProgram walks.
		NodeImpl node = new NodeImpl(this, id, title, parent);
		nodes.put(id, node);
		return node;
	}

	public TransitionImpl newTransition(String id, String title, TransitionImpl.Type type, String source,
			String target) {
		TransitionImpl t = new TransitionImpl(this, id, title, type, source, target);
		transitions.put(id, t);
		return t;
	}

	public GroupImpl newGroup(String id, String title) {
		GroupImpl g = new GroupImpl(this, id, title);
		groups.put(id, g);
		return g;
	}

	/**
	 * Appends a null placeholder and returns its index, which newVariable fills in with setSlot;
	 * with three slots taken, the next address is 3.
	 */
	int reserveSlot() {
		slots.add(null);
		return slots.size() - 1;
	}

	void setSlot(int address, VariableImpl v) {
		slots.set(address, v);
	}

	public void addInput(String name) {
		// retrieveVariable throws IscBizException for a name the root cannot see; calling this
		// twice with one name adds the variable twice.
		inputs.add(root.retrieveVariable(name));
	}

	public void addOutput(String name) {
		outputs.add(root.retrieveVariable(name));
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setHasAsyncNodes() {
		this.hasAsyncNodes = true;
	}

	@Override
	public boolean hasAsyncNodes() {
		return hasAsyncNodes;
	}

	boolean isCompiled() {
		return compiled;
	}

	//==== compile ==============================================================

	/**
	 * Start nodes and backward transitions first, then the patterns by priority, then the default
	 * commands of each node, the transitions and the variables.
	 */
	@Override
	public void compile() {
		// Root first, then the nodes in creation order; every later pass walks this same list.
		List<NodeImpl> all = new ArrayList<>(nodes.size() + 1);
		all.add(root);
		all.addAll(nodes.values());

		// Groups compile first so each member node already has its groups when node variables,
		// patterns and lookups are handled.
		for (GroupImpl g : groups.values()) {
			g.compile();
		}
		for (NodeImpl n : all) {
			// A node with no incoming transition becomes a start node; a start flag that is
			// already set is kept.
			n.setStart(n.isStart() || n.getInComing().isEmpty());
		}
		for (NodeImpl n : all) {
			// This pass runs for every node before any pattern applies, so patterns and the
			// default commands see the backward flags; it also builds each node's graph on first
			// use.
			n.getGraph().markBackward();
		}
		for (NodeImpl n : all) {
			// The list is sorted as a copy, so the node's own list keeps its order of addition for
			// the dumps; lower priority numbers apply first, and the stable sort keeps equal
			// priorities in the order they were added.
			List<Pattern> patterns = new ArrayList<>(n.getPatterns());
			patterns.sort(Comparator.comparingInt(Pattern::getPriority));
			for (Pattern p : patterns) {
				p.apply(n);
			}
		}
		for (NodeImpl n : all) {
			// Defaults come after all patterns because NodeImpl.compile checks with findCommand
			// what the patterns already inserted.
			n.compile();
		}
		for (TransitionImpl t : transitions.values()) {
			t.compile();
		}
		super.compile();
		// From here on, getAvailableVariables stores its result.
		compiled = true;
	}

	@Override
	Map<String, VariableImpl> getOtherAvailableVariables() {
		return Collections.emptyMap();
	}

	//==== model ================================================================

	@Override
	public NodeImpl getNode(String id) {
		return "$".equals(id) ? root : nodes.get(id);
	}

	@Override
	public TransitionImpl getTransition(String id) {
		return transitions.get(id);
	}

	@Override
	public Map<String, NodeImpl> getNodes() {
		return Collections.unmodifiableMap(nodes);
	}

	@Override
	public GroupImpl getGroup(String id) {
		return groups.get(id);
	}

	@Override
	public Map<String, GroupImpl> getGroups() {
		return Collections.unmodifiableMap(groups);
	}

	@Override
	public NodeImpl getRoot() {
		return root;
	}

	@Override
	public List<VariableImpl> getInputVariables() {
		// Returns the live list, not a copy.
		return inputs;
	}

	@Override
	public List<VariableImpl> getOutputVariables() {
		return outputs;
	}

	@Override
	public int variableCount() {
		// Counts the variables of the flow, its groups and its nodes alike, since each one takes a
		// slot.
		return slots.size();
	}

	@Override
	public VariableImpl getVariable(int address) {
		return slots.get(address);
	}

	@Override
	public boolean isSubFlow() {
		return sub;
	}

	@Override
	public String getCrc() {
		return crc;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public String getSystemName() {
		return getId();
	}

	@Override
	public Graph getGraph() {
		return root.getGraph();
	}

	//==== runtime ==============================================================

	@Override
	public FlowRuntime newInstance() {
		// A random UUID string becomes the instance id.
		return newInstance(UUID.randomUUID().toString());
	}

	@Override
	public FlowRuntime newInstance(String id) {
		return new RuntimeImpl(this, id);
	}

	@Override
	public FlowRuntime fromJson(Map<String, Object> json) {
		return RuntimeImpl.fromJson(this, json);
	}

	//==== dumps ================================================================

	@Override
	public String dumpMicroPrograms() {
		// Flow variables come first, then each group's variables, then the node tree from the
		// root, which recurses into its children.
		StringBuilder sb = new StringBuilder();
		sb.append(this).append(':');
		for (VariableImpl v : getVariables().values()) {
			v.dumpMicroProgram(sb);
		}
		for (GroupImpl g : groups.values()) {
			g.dumpMicroProgram(sb);
		}
		root.dumpMicroProgram(sb);
		return sb.toString();
	}

	/**
	 * One line per node, indented by depth, with its patterns and its outgoing transitions.
	 */
	@Override
	public String dumpDiagram() {
		StringBuilder sb = new StringBuilder();
		sb.append(this).append(':');
		dumpDiagram(sb, root, "");
		return sb.toString();
	}

	private void dumpDiagram(StringBuilder sb, NodeImpl parent, String indent) {
		// Lists parent's children in the order wfsVisit returns them, then recurses into each one
		// with four more spaces of indent.
		for (String id : parent.getGraph().wfsVisit()) {
			NodeImpl n = getNode(id);
			sb.append("\r\n").append(indent).append("  ").append(n);
			for (Pattern p : n.getPatterns()) {
				sb.append(" [").append(p.getName()).append(']');
			}
			for (TransitionImpl t : n.getOutGoing()) {
				sb.append("\r\n").append(indent).append("      --").append(t.getId());
				if (t.getType() != TransitionImpl.Type.NORMAL) {
					sb.append(' ').append(t.getType());
				}
				Condition c = t.getCondition();
				if (c != null) {
					// The shared TRUE and FALSE conditions print by name, any other condition by
					// its toString.
					sb.append(" ? ").append(c == Condition.TRUE ? "TRUE" : c == Condition.FALSE ? "FALSE" : c);
				}
				if (t.isBackward()) {
					sb.append(" (backward)");
				}
				sb.append("--> ").append(t.getTarget());
			}
			dumpDiagram(sb, n, indent + "    ");
		}
	}
}
