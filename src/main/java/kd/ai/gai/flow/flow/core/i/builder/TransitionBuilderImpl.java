/*
 * Forwards the building calls for one transition to the TransitionImpl it wraps, the same instance
 * the constructor also hands to AbstractBuilder together with the flow builder.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import kd.ai.gai.flow.flow.core.TransitionBuilder;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.plugin.Condition;

public class TransitionBuilderImpl extends AbstractBuilder implements TransitionBuilder {

    private final TransitionImpl transition;

    /**
     * Package-private, so only code in this package can create one.
     */
    TransitionBuilderImpl(FlowBuilderImpl flowBuilder, TransitionImpl transition) {
        super(flowBuilder, transition);
        this.transition = transition;
    }

    @Override
    public void setCondition(Condition condition) {
        transition.setCondition(condition);
    }

    /**
     * Copies the source node's variable ns into the target node's variable dest.
     */
    @Override
    public void assign(String ns, String dest) {
        // The arguments reach TransitionImpl in the other order, dest first and ns second.
        transition.assign(dest, ns);
    }

    @Override
    public void setRejected() {
        transition.setRejected();
    }

    @Override
    public void setAgreed() {
        transition.setAgreed();
    }

    @Override
    public void setBoomerang() {
        transition.setBoomerang();
    }
}
