package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.flow.core.Builder;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.VariableBuilder;
import kd.ai.gai.flow.flow.core.i.model.AbstractElement;
import kd.ai.gai.flow.flow.core.i.model.AbstractVariableScope;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;

/**
 * Builders are thin views of the model element they build; scopes also create variables.
 */
abstract class AbstractBuilder implements Builder {

    final FlowBuilderImpl flowBuilder;

    private final AbstractElement element;

    AbstractBuilder(FlowBuilderImpl flowBuilder, AbstractElement element) {
        this.flowBuilder = flowBuilder == null ? (FlowBuilderImpl) this : flowBuilder;
        this.element = element;
    }

    @Override
    public FlowBuilder getFlowBuilder() {
        return flowBuilder;
    }

    @Override
    public void setAttribute(String name, Object value) {
        element.setAttribute(name, value);
    }

    @Override
    public Object getAttribute(String name) {
        return element.getAttribute(name);
    }

    @Override
    public String getId() {
        return element.getId();
    }

    @Override
    public String getTitle() {
        return element.getTitle();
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
