/*
 * Immutable pair of names linking an array variable to the per-element variable it is mapped to or
 * from.
 */
package kd.ai.gai.flow.flow.core;

/**
 * 变量映射
 *
 * 
 */
public final class VariableMapping {

	private final String arrayVariable;
	private final String elementVariable;

	public VariableMapping(String arrayVariable, String elementVariable) {
		this.arrayVariable = arrayVariable;
		this.elementVariable = elementVariable;
	}

	public String getArrayVariable() {
		return arrayVariable;
	}

	public String getElementVariable() {
		return elementVariable;
	}

	/**
	 * A mapping built as ("items", "item") prints as "items <=> item".
	 */
	public String toString() {
		return arrayVariable + " <=> " + elementVariable;
	}
}
