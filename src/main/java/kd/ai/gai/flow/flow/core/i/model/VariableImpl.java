/*
 * Represents a named, typed variable in a flow's variable scope, with a fixed numeric address
 * taken from the flow's variable count when it is created. The variable also carries commands:
 * after the inherited compile, any variable that has commands gets a fixed tail of pause,
 * recovery, disposing and end commands. dumpMicroProgram writes a readable header before the
 * inherited command listing.
 */
package kd.ai.gai.flow.flow.core.i.model;

import java.util.Map;

import kd.ai.gai.flow.dt.CollectionDataType;
import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.Variable;
import kd.ai.gai.flow.flow.core.i.c.common.End;
import kd.ai.gai.flow.flow.core.i.c.common.GotoDisposing;
import kd.ai.gai.flow.flow.core.i.c.common.Pause;
import kd.ai.gai.flow.flow.core.i.c.common.RestoreRecovery;

public class VariableImpl extends AbstractExecutable implements Variable {

	private String name;
	private AbstractVariableScope parent;
	private int address;
	private DataType type;
	private Object initValue;

	private boolean is_transient;

	VariableImpl(String id, String title, String name, DataType type, AbstractVariableScope parent) {
		super(parent.getFlow(), id, title);
		this.name = name;
		this.type = type;
		this.parent = parent;
		// The address is one less than the flow's variable count at construction, so a count of 3
		// gives address 2.
		this.address = parent.getFlow().variableCount() - 1;
	}
	
	public void setInitValue(Object initValue) {
		this.initValue = initValue;
	}
	
	public void setTransient(boolean isTransient) {
		this.is_transient = isTransient;
	}
	
	public void setType(DataType type) {
		
		// The type can be set only while it is null, so a type given to the constructor cannot be
		// replaced.
		if (this.type == null) {
			this.type = type;
		} else {
			throw new IscBizException("Variable " + this.name + "'s data type has been set!");
		}
	}

	public int getAddress() {
		return address;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public DataType getType() {

		return type;
	}

	@Override
	public Object getInitValue() {

		return initValue;
	}

	@Override
	public AbstractVariableScope getParent() {

		return parent;
	}

	@Override
	public boolean isTransient() {

		return is_transient;
	}

	@Override
	Map<String, VariableImpl> getOtherAvailableVariables() {

		// Lookups from this variable's commands use everything visible in its enclosing scope.
		return getParent().getAvailableVariables();
	}

	@Override
	void compile() {

		super.compile();
		insertDefault();
	}

	private void insertDefault() {

		// Variables with no commands after compiling get no default tail.
		if (getCommandCount() > 0) {

			insert(Pause.CMD_AFTER_SUSPENDED);
			insert(RestoreRecovery.CMD);
			insert(GotoDisposing.CMD);
			insert(End.CMD);
		}
	}

	@Override
	void dumpMicroProgram(StringBuilder sb) {

		sb.append("\r\n    ").append(getId()).append('\uFF08').append(getTitle()).append('\uFF1A').append(getName())
				.append('\uFF09');

		// The scope suffix is added only when the parent is not the flow itself.
		if (!getFlow().equals(getParent())) {
			sb.append('@').append(getParent());
		}

		sb.append(": ");
		super.dumpMicroProgram(sb);
	}
	
	public boolean isArray() {
		return type instanceof CollectionDataType;
	}
}
