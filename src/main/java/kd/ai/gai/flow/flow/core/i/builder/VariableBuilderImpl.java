/*
 * Forwards the building calls for one variable to the VariableImpl it wraps, and reads its name,
 * data type and array flag back from it. The constructor passes that same instance to
 * AbstractBuilder along with the flow builder.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.flow.core.VariableBuilder;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.app.InvokeListener;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.plugin.Listener;

public class VariableBuilderImpl extends AbstractBuilder implements VariableBuilder {

    private final VariableImpl variable;

    /**
     * Package-private, so only code in this package can create one.
     */
    VariableBuilderImpl(FlowBuilderImpl flowBuilder, VariableImpl variable) {
        super(flowBuilder, variable);
        this.variable = variable;
    }

    @Override
    public void setInitValue(Object initValue) {
        variable.setInitValue(initValue);
    }

    @Override
    public void setTransient(boolean trans) {
        variable.setTransient(trans);
    }

    /**
     * The listener runs in an execution of its own each time the variable is set.
     */
    @Override
    public void listener(Listener listener) {
        // Each call wraps the listener in a new InvokeListener command under the label
        // APP_INVOCATION and puts it in the variable's own micro program.
        variable.insert(new InvokeListener(Command.APP_INVOCATION, listener));
    }

    @Override
    public DataType getDataType() {
        return variable.getType();
    }

    @Override
    public String getName() {
        return variable.getName();
    }

    @Override
    public boolean isArray() {
        return variable.isArray();
    }
}
