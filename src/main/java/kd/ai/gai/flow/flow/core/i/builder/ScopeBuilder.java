package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.flow.core.VariableBuilder;
import kd.ai.gai.flow.flow.core.i.model.AbstractVariableScope;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;

/**
 * Builder of a flow, node or group: these declare variables.
 */
abstract class ScopeBuilder extends AbstractBuilder {

    ScopeBuilder(FlowBuilderImpl flowBuilder, AbstractVariableScope scope) {
        super(flowBuilder, scope);
    }

    /**
     * variable(id, name, title, type) as the callers use it.
     */
    public VariableBuilder variable(String id, String name, String title, DataType type) {
        return new VariableBuilderImpl(flowBuilder,
                ((AbstractVariableScope) element).newVariable(id, name, title, type));
    }

    public VariableBuilder getVariable(String id) {
        VariableImpl v = ((AbstractVariableScope) element).getVariable(id);
        return v == null ? null : new VariableBuilderImpl(flowBuilder, v);
    }
}
