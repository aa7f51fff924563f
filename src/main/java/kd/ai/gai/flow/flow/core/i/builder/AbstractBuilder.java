/*
 * Base of the builders. Each keeps the shared FlowBuilderImpl and the model element it edits, and
 * forwards attribute, id and title calls to that element, so several builders made for one element
 * all see the same data.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.flow.core.Builder;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.i.model.AbstractElement;

/**
 * Builders are thin views of the model element they build.
 */
abstract class AbstractBuilder implements Builder {

    final FlowBuilderImpl flowBuilder;

    final AbstractElement element;

    AbstractBuilder(FlowBuilderImpl flowBuilder, AbstractElement element) {
        // Null is allowed only when this object is the FlowBuilderImpl itself, which then becomes
        // the shared flow builder; for any other subclass the cast throws ClassCastException.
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
}
