package kd.ai.gai.flow.flow.core.i.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.i.c.Command;

/**
 * An element that owns a micro program: commands kept in the order of their labels. An execution
 * runs it from index 0; a command returning a label makes it go on at the first command whose
 * label is not below it.
 */
public abstract class AbstractExecutable extends AbstractElement implements VariableScope {

	public static enum QueueMode {
		FIRST, LAST
	}

	private ArrayList<Command> commands = new ArrayList<>();

	private LinkedHashMap<String, VariableImpl> variables = new LinkedHashMap<>();

	private volatile Map<String, VariableImpl> available;

	protected AbstractExecutable(FlowImpl flow, String id, String title) {
		super(flow, id, title);
	}

	/**
	 * Inserts after the commands of the same or a lower label; the same instance is kept once.
	 */
	public void insert(Command c) {
		if (commands.contains(c)) {
			return;
		}
		int i = commands.size();
		while (i > 0 && commands.get(i - 1).getLabel() > c.getLabel()) {
			i--;
		}
		commands.add(i, c);
	}

	public Command getCommand(int index) {
		return commands.get(index);
	}

	public int getCommandCount() {
		return commands.size();
	}

	/**
	 * Index of the first command whose label is not below the given one.
	 */
	public int seekCommand(int label) {
		for (int i = 0; i < commands.size(); i++) {
			if (commands.get(i).getLabel() >= label) {
				return i;
			}
		}
		return commands.size();
	}

	/**
	 * The command at exactly this label, or null.
	 */
	public Command findCommand(int label) {
		int i = seekCommand(label);
		if (i < commands.size() && commands.get(i).getLabel() == label) {
			return commands.get(i);
		}
		return null;
	}

	public QueueMode getQueueMode() {
		return QueueMode.LAST;
	}

	//==== variables ============================================================

	void addVariable(VariableImpl v) {
		variables.put(v.getId(), v);
	}

	/**
	 * Variables seen from here by name: the outer scopes first, then this one's own, so inner
	 * names hide outer ones. Cached once the flow is compiled.
	 */
	public Map<String, VariableImpl> getAvailableVariables() {
		Map<String, VariableImpl> map = available;
		if (map == null) {
			map = new LinkedHashMap<>(getOtherAvailableVariables());
			for (VariableImpl v : variables.values()) {
				map.put(v.getName(), v);
			}
			if (getFlow().isCompiled()) {
				available = map;
			}
		}
		return map;
	}

	abstract Map<String, VariableImpl> getOtherAvailableVariables();

	@Override
	public VariableImpl findVariable(String exp) {
		return getAvailableVariables().get(exp);
	}

	@Override
	public VariableImpl retrieveVariable(String fullId) {
		VariableImpl v = getAvailableVariables().get(fullId);
		if (v == null) {
			throw new IscBizException("Variable '" + fullId + "' doesn't exist in " + this + "!");
		}
		return v;
	}

	@Override
	public VariableImpl getVariable(String id) {
		return variables.get(id);
	}

	@Override
	public Map<String, VariableImpl> getVariables() {
		return Collections.unmodifiableMap(variables);
	}

	//==== compile ==============================================================

	void compile() {
		for (VariableImpl v : variables.values()) {
			v.compile();
		}
	}

	void dumpMicroProgram(StringBuilder sb) {
		for (Command c : commands) {
			sb.append("\r\n        ").append(String.format("%8d", c.getLabel())).append(": ").append(c);
		}
	}
}
