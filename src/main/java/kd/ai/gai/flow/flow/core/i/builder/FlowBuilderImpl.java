/*
 * Front builder of one flow. It owns the FlowImpl and hands out node, transition, group and
 * variable builders, each a fresh wrapper around an element that the FlowImpl creates or finds.
 * Nodes made here hang under the root node, while NodeBuilderImpl.node nests them deeper.
 * Flow-level settings such as the synchronizer, inputs, outputs and logger go straight to the
 * FlowImpl or its root. end compiles the flow, which is when the patterns added by node builders
 * resolve their variables, and returns the same instance.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.GroupBuilder;
import kd.ai.gai.flow.flow.core.Logger;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.TransitionBuilder;
import kd.ai.gai.flow.flow.core.i.model.FlowImpl;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.TransitionImpl;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.plugin.FlowExecutionSync;
import kd.ai.gai.flow.script.core.Reference;

/**
 * Builds a FlowImpl; end() compiles it. Top-level nodes are children of the root node "$", and
 * transitions between children of any block are created here.
 */
public class FlowBuilderImpl extends ScopeBuilder implements FlowBuilder {

    private final FlowImpl flow;

    FlowBuilderImpl(FlowImpl flow) {
        // Passing null makes AbstractBuilder use this object as the shared flow builder.
        super(null, flow);
        this.flow = flow;
    }

    @Override
    public boolean isSubFlow() {
        return flow.isSubFlow();
    }

    @Override
    public NodeBuilder getRootBuilder() {
        // A new wrapper is made on each call, but every wrapper edits the same root node.
        return new NodeBuilderImpl(this, flow.getRoot());
    }

    @Override
    public NodeBuilder node(String id, String name) {
        // The root is the parent of the new node.
        return new NodeBuilderImpl(this, flow.newNode(id, name, flow.getRoot()));
    }

    @Override
    public TransitionBuilder transition(String id, String name, String source, String target, Transition.Type type) {
        // source and target are ids handed to FlowImpl as given, and type is the kind of
        // transition.
        return new TransitionBuilderImpl(this, flow.newTransition(id, name, type, source, target));
    }

    @Override
    public GroupBuilder group(String id, String name) {
        return new GroupBuilderImpl(this, flow.newGroup(id, name));
    }

    @Override
    public void setSynchronizer(FlowExecutionSync synchronizer) {
        // The flow-level synchronizer is stored on the root node rather than on the flow object.
        flow.getRoot().setSynchronizer(synchronizer);
    }

    @Override
    public void addInput(String id) {
        flow.addInput(id);
    }

    @Override
    public void addOutput(String id) {
        flow.addOutput(id);
    }

    @Override
    public Flow end() {
        flow.compile();
        return flow;
    }

    @Override
    public NodeBuilder getNode(String exp) {
        NodeImpl node = flow.getNode(exp);
        // Null when exp matches no node; otherwise a fresh wrapper.
        return node == null ? null : new NodeBuilderImpl(this, node);
    }

    @Override
    public TransitionBuilder getTransition(String exp) {
        TransitionImpl t = flow.getTransition(exp);
        // Null when exp matches no transition; otherwise a fresh wrapper.
        return t == null ? null : new TransitionBuilderImpl(this, t);
    }

    @Override
    public Map<String, Reference> getVariables() {
        // LinkedHashMap keeps the order in which the root's available variables are iterated. Two
        // variables with the same name leave a single entry, the later one, and each value is a
        // Reference created from the name alone.
        Map<String, Reference> map = new LinkedHashMap<>();
        for (VariableImpl v : flow.getRoot().getAvailableVariables().values()) {
            map.put(v.getName(), Reference.create(v.getName()));
        }
        return map;
    }

    @Override
    public void setLogger(Logger log) {
        flow.setLogger(log);
    }
}
