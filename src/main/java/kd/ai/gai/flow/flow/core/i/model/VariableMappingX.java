/*
 * Pairs a collection-typed variable with a variable that stands for one of its elements. The
 * constructor rejects an array variable whose type is not a CollectionDataType, but the element
 * variable is not checked.
 */
package kd.ai.gai.flow.flow.core.i.model;

import kd.ai.gai.flow.dt.CollectionDataType;

public final class VariableMappingX {

	private final VariableImpl arrayVariable;
	private final VariableImpl elementVariable;

	public VariableMappingX(VariableImpl arrayVariable, VariableImpl elementVariable) {

		ensureArrayVariable(arrayVariable);

		this.arrayVariable = arrayVariable;
		this.elementVariable = elementVariable;
	}

	private void ensureArrayVariable(VariableImpl arrayVariable) {

		if (!(arrayVariable.getType() instanceof CollectionDataType)) {
			throw new IllegalArgumentException(arrayVariable.getName() + " isn't CollectionDataType.");
		}
	}

	public VariableImpl getArrayVariable() {

		return arrayVariable;
	}

	public VariableImpl getElementVariable() {

		return elementVariable;
	}

	@Override
	public String toString() {

		// Renders as "arrayName <=> elementName".
		return arrayVariable.getName() + " <=> " + elementVariable.getName();
	}

}
