/*
 * Models one node: its place in the node tree, its incoming and outgoing transitions, the patterns
 * that shape it, its plugins and a lazily built graph of its children. compile turns this into the
 * micro program held by AbstractExecutable. After the patterns have inserted their commands, it
 * adds the implicit merge, the synchronizer hooks, child start and wait, transfer, compensation
 * and error commands, and the closing sections, each placed by its label. Variable lookup goes
 * from the parent, or from the flow for a parentless node, through the node's groups to its own
 * variables.
 */
package kd.ai.gai.flow.flow.core.i.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ai.gai.flow.flow.core.Node;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.i.adapter.Hook;
import kd.ai.gai.flow.flow.core.i.adapter.Ready;
import kd.ai.gai.flow.flow.core.i.arithmetic.Graph;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.common.End;
import kd.ai.gai.flow.flow.core.i.c.common.GotoDisposing;
import kd.ai.gai.flow.flow.core.i.c.common.Pause;
import kd.ai.gai.flow.flow.core.i.c.common.RestoreAppError;
import kd.ai.gai.flow.flow.core.i.c.common.RestoreRecovery;
import kd.ai.gai.flow.flow.core.i.c.common.ResumeChildren;
import kd.ai.gai.flow.flow.core.i.c.common.SuspendChildren;
import kd.ai.gai.flow.flow.core.i.c.common.TerminateChildren;
import kd.ai.gai.flow.flow.core.i.c.common.ThrowError;
import kd.ai.gai.flow.flow.core.i.c.composite.StartSubNodes;
import kd.ai.gai.flow.flow.core.i.c.composite.SubFlowIsDone;
import kd.ai.gai.flow.flow.core.i.c.composite.WaitingForChildren;
import kd.ai.gai.flow.flow.core.i.c.trans.Compensation;
import kd.ai.gai.flow.flow.core.i.c.trans.ErrorTransfer;
import kd.ai.gai.flow.flow.core.i.c.trans.TransferNext;
import kd.ai.gai.flow.flow.core.i.pattern.Routing;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.Synchronizer;

/**
 * A node of the flow; the root node "$" holds the top-level nodes as its children. The node's
 * micro program is made of the commands its patterns insert plus the defaults added by compile.
 */
public class NodeImpl extends AbstractVariableScope implements Node {

	/**
	 * Null for the root; compile then always adds StartSubNodes and SubFlowIsDone, and the
	 * implicit merge is never applied.
	 */
	private NodeImpl parent;
	/**
	 * Filled by each child's constructor, in creation order.
	 */
	private List<NodeImpl> children = new ArrayList<>();
	/**
	 * TransferNext, ErrorTransfer and the dumps follow this order of addition.
	 */
	private List<TransitionImpl> outGoing = new ArrayList<>();
	private List<TransitionImpl> inComing = new ArrayList<>();
	private List<Pattern> patterns = new ArrayList<>();
	/**
	 * Filled by GroupImpl.compile; with several groups, a later group's variable hides an earlier
	 * one of the same name.
	 */
	private List<GroupImpl> groups = new ArrayList<>(1);

	private boolean start;
	private boolean end;

	private Application application;
	private Callback callback;
	private Output output;
	private Synchronizer synchronizer;
	/**
	 * Created on the first getGraph call and kept; FlowImpl.compile makes that call for every
	 * node.
	 */
	private Graph graph;

	public NodeImpl(FlowImpl flow, String id, String title, NodeImpl parent) {
		super(flow, id, title);
		this.parent = parent;
		if (parent != null) {
			// The node joins its parent's tree as soon as it is constructed.
			parent.children.add(this);
		}
	}

	@Override
	public NodeImpl getParent() {
		return parent;
	}

	@Override
	public List<NodeImpl> getChildren() {
		return children;
	}

	@Override
	public List<TransitionImpl> getOutGoing() {
		return outGoing;
	}

	@Override
	public List<TransitionImpl> getInComing() {
		return inComing;
	}

	void addOutGoing(TransitionImpl t) {
		outGoing.add(t);
	}

	void addInComing(TransitionImpl t) {
		inComing.add(t);
	}

	void addGroup(GroupImpl g) {
		groups.add(g);
	}

	@Override
	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	@Override
	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	/**
	 * A node reached by a compensation transition only runs as compensation.
	 */
	@Override
	public boolean isCompensation() {
		for (TransitionImpl t : inComing) {
			if (t.getType() == Transition.Type.COMPENSATION) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isComposite() {
		// A node that has an Output counts as composite even with no children.
		return !children.isEmpty() || output != null;
	}

	//==== patterns =============================================================

	/**
	 * A pattern is kept once per name; the first one added wins.
	 */
	public void addPattern(Pattern p) {
		if (getPattern(p.getName()) == null) {
			patterns.add(p);
		}
	}

	@Override
	public Pattern getPattern(String name) {
		for (Pattern p : patterns) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public boolean exists(Pattern p) {
		// Uses List.contains on the instance, whereas addPattern compares names.
		return patterns.contains(p);
	}

	public List<Pattern> getPatterns() {
		return patterns;
	}

	@Override
	public String[] getFeatures() {
		// The LinkedHashSet drops repeated features and keeps first-seen order; patterns with
		// features [A, B] and [B, C] give [A, B, C].
		Set<String> features = new LinkedHashSet<>();
		for (Pattern p : patterns) {
			for (String f : p.getFeatures()) {
				features.add(f);
			}
		}
		return features.toArray(new String[features.size()]);
	}

	/**
	 * compile uses this to skip the implicit merge when some pattern already supplies MERGE.
	 */
	public boolean hasFeature(String feature) {
		for (Pattern p : patterns) {
			for (String f : p.getFeatures()) {
				if (f.equals(feature)) {
					return true;
				}
			}
		}
		return false;
	}

	//==== plugins ==============================================================

	public void setApplication(Application application) {
		this.application = application;
	}

	@Override
	public Application getApplication() {
		return application;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public Callback getCallback() {
		return callback;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	public Output getOutput() {
		return output;
	}

	public void setSynchronizer(Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	@Override
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	@Override
	public Graph getGraph() {
		if (graph == null) {
			graph = new Graph(this);
		}
		return graph;
	}

	//==== variables ============================================================

	@Override
	Map<String, VariableImpl> getOtherAvailableVariables() {
		// Starts from the outer scope's full view, so names pass down the tree.
		AbstractExecutable outer = parent != null ? parent : getFlow();
		Map<String, VariableImpl> map = new LinkedHashMap<>(outer.getAvailableVariables());
		// Group variables go in after the outer ones and so hide outer names; the node's own
		// variables, added later by getAvailableVariables, hide both.
		for (GroupImpl g : groups) {
			for (VariableImpl v : g.getVariables().values()) {
				map.put(v.getName(), v);
			}
		}
		return map;
	}

	//==== compile ==============================================================

	/**
	 * Adds what every node needs around the commands of its patterns: the implicit merge of several
	 * forward arrivals, the synchronizer hooks, the children, the transfer, the compensation, the end and the
	 * error, suspend, resume and terminate sections.
	 */
	@Override
	void compile() {
		// Compiles the node's own variables first.
		super.compile();

		// Backward, error and compensation arrivals are not counted; two normal incoming
		// transitions plus one backward give 2, so SMART_MERGE applies unless a pattern already
		// supplies MERGE.
		if (parent != null && countForwardInComing() > 1 && !hasFeature("MERGE")) {
			Routing.SMART_MERGE.apply(this);
		}

		Synchronizer s = synchronizer;
		// Ready is inserted even without a synchronizer and then receives null.
		insert(new Ready(s));
		if (s != null) {
			insert(new Hook(Command.BEGIN, "begin", s));
			insert(new Hook(Command.STARTED, "started", s));
			insert(new Hook(Command.COMPLETE, "complete", s));
			insert(new Hook(Command.FAIL, "fail", s));
			insert(new Hook(Command.SUSPEND, "suspend", s));
			insert(new Hook(Command.RESUME, "resume", s));
			insert(new Hook(Command.TERMINATE, "terminate", s));
		}

		// The root always starts its sub nodes; another node does so only if it has children and
		// no pattern has already placed a command at START_SUB_NODES.
		if (parent == null || (!children.isEmpty() && findCommand(Command.START_SUB_NODES) == null)) {
			insert(StartSubNodes.CMD);
		}
		// Checked again so that a START_SUB_NODES command from a pattern also gets the wait after
		// starting.
		if (findCommand(Command.START_SUB_NODES) != null) {
			insert(WaitingForChildren.CMD_AFTER_STARTED);
		}

		boolean normal = false, error = false;
		// insert keeps an instance once, so several compensation transitions still add REGISTER
		// and START_UP a single time each.
		for (TransitionImpl t : outGoing) {
			if (t.getType() == Transition.Type.ERROR) {
				error = true;
			} else if (t.getType() != Transition.Type.COMPENSATION) {
				normal = true;
			} else {
				insert(Compensation.REGISTER);
				// It goes on the parent because REGISTER records the targets on the parent
				// execution, which starts them when it is terminated.
				parent.insert(Compensation.START_UP);
			}
		}
		if (isCompensation()) {
			insert(Compensation.CHECK);
		}
		// A pattern's own TRANSFERRED_NEXT command, such as TransferNext.ALL or LazyChoice, is
		// kept; only when there is none does the default go in.
		if (normal && findCommand(Command.TRANSFERRED_NEXT) == null) {
			insert(TransferNext.DEFAULT);
		}
		if (error) {
			insert(ErrorTransfer.CMD);
		}

		if (parent == null) {
			insert(SubFlowIsDone.CMD);
		}
		// Every node gets these sections; their place in the program comes from their labels, not
		// from the order of these calls.
		insert(End.CMD);
		insert(RestoreAppError.CMD);
		insert(ThrowError.CMD);
		insert(SuspendChildren.CMD);
		insert(Pause.CMD_AFTER_SUSPENDED);
		insert(ResumeChildren.CMD);
		insert(RestoreRecovery.CMD);
		insert(TerminateChildren.CMD);
		insert(WaitingForChildren.CMD_BEFORE_TERMINATED);
		insert(GotoDisposing.CMD);
	}

	private int countForwardInComing() {
		int n = 0;
		for (TransitionImpl t : inComing) {
			if (!t.isBackward() && t.getType() != Transition.Type.ERROR
					&& t.getType() != Transition.Type.COMPENSATION) {
				n++;
			}
		}
		return n;
	}

	@Override
	void dumpMicroProgram(StringBuilder sb) {
		sb.append("\r\n ");
		// One extra space for each level of depth, the root included, so children print indented
		// below their parent.
		for (NodeImpl p = this; p != null; p = p.parent) {
			sb.append(' ');
		}
		sb.append(this);
		if (!patterns.isEmpty()) {
			sb.append(' ');
			for (Pattern p : patterns) {
				sb.append('[').append(p.getName()).append(']');
			}
		}
		sb.append(':');
		for (VariableImpl v : getVariables().values()) {
			v.dumpMicroProgram(sb);
		}
		// Prints the node's commands, then recurses into its children.
		super.dumpMicroProgram(sb);
		for (NodeImpl c : children) {
			c.dumpMicroProgram(sb);
		}
	}
}
