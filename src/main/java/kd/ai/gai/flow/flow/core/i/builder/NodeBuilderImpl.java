/*
 * Configures one node of a flow. Plain settings such as routing kinds, start and end marks,
 * exclusive exit and async steps become patterns added to the NodeImpl. Multi-instance children
 * and sub-flow calls become anonymous patterns whose apply runs later: it looks up variables by
 * name, inserts the runtime commands and sets an Output that copies results back to the parent
 * data area. cancelChildren, listener and insertCommand put commands directly onto the node. Every
 * method works on the NodeImpl, so builders for one node share its state, except application and
 * callback, which each builder keeps for itself.
 */
package kd.ai.gai.flow.flow.core.i.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.CollectionDataType;
import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.Event;
import kd.ai.gai.flow.flow.core.Node;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.VariableMapping;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.app.InvokeListener;
import kd.ai.gai.flow.flow.core.i.c.common.TerminateChildrenAndSubMemory;
import kd.ai.gai.flow.flow.core.i.c.composite.CallSubFlow;
import kd.ai.gai.flow.flow.core.i.c.composite.StartSubNodes4MultiInst;
import kd.ai.gai.flow.flow.core.i.c.composite.WaitingForChildren;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Output;
import kd.ai.gai.flow.flow.core.i.model.Pattern;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.pattern.AsEnd;
import kd.ai.gai.flow.flow.core.i.pattern.AsStart;
import kd.ai.gai.flow.flow.core.i.pattern.AsyncBeginPattern;
import kd.ai.gai.flow.flow.core.i.pattern.AsyncEndPattern;
import kd.ai.gai.flow.flow.core.i.pattern.Biz;
import kd.ai.gai.flow.flow.core.i.pattern.ExecuteInAdvance;
import kd.ai.gai.flow.flow.core.i.pattern.ExitExclusive;
import kd.ai.gai.flow.flow.core.i.pattern.Routing;
import kd.ai.gai.flow.flow.core.i.pattern.XorMerge;
import kd.ai.gai.flow.flow.core.i.runtime.DataAreaImpl;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.Condition;
import kd.ai.gai.flow.flow.core.plugin.Listener;
import kd.ai.gai.flow.flow.core.plugin.NodeExecutionSync;
import kd.ai.gai.flow.flow.core.plugin.SubFlowLoader;

/**
 * Adds patterns and commands to a node. Whatever needs variables is done by a pattern, so that it
 * resolves them when the flow is compiled.
 */
public class NodeBuilderImpl extends ScopeBuilder implements NodeBuilder {

    private final NodeImpl node;

    /**
     * Set by biz and read back by getApplication. Only this builder holds it, so a builder made
     * again for the same node starts with null.
     */
    private Application application;

    /**
     * Null when biz was called without a callback or was not called at all.
     */
    private Callback callback;

    NodeBuilderImpl(FlowBuilderImpl flowBuilder, NodeImpl node) {
        super(flowBuilder, node);
        this.node = node;
    }

    @Override
    public NodeBuilder node(String id, String name) {
        // The new node's parent is this node, and it is created in the same FlowImpl as this node.
        return new NodeBuilderImpl(flowBuilder, node.getFlow().newNode(id, name, node));
    }

    @Override
    public void biz(Application svc) {
        biz(svc, null);
    }

    @Override
    public void biz(Application svc, Callback plugin) {
        this.application = svc;
        this.callback = plugin;
        // Each call adds another Biz pattern, while the fields keep only the latest application
        // and callback.
        node.addPattern(new Biz(svc, plugin));
    }

    @Override
    public void setSynchronizer(NodeExecutionSync synchronizer) {
        node.setSynchronizer(synchronizer);
    }

    @Override
    public void andSplit() {
        node.addPattern(Routing.AND_SPLIT);
    }

    @Override
    public void andMerge() {
        node.addPattern(Routing.AND_MERGE);
    }

    @Override
    public void multiChoice() {
        node.addPattern(Routing.MULTI_CHOICE);
    }

    @Override
    public boolean exists(Pattern pattern) {
        return node.exists(pattern);
    }

    @Override
    public void smartMerge() {
        node.addPattern(Routing.SMART_MERGE);
    }

    @Override
    public void xorMerge() {
        node.addPattern(XorMerge.PATTERN);
    }

    @Override
    public void exaMerge() {
        node.addPattern(ExecuteInAdvance.PATTERN);
    }

    @Override
    public void deferredChoice() {
        node.addPattern(Routing.DEFERRED_CHOICE);
    }

    /**
     * The element variable is named after the split variable.
     */
    @Override
    public void childrenMultiInstance(String id, String[] subFlowIds, String[] args) {
        // For example, split variable "orders" gets element variable "orders_item". The two arrays
        // are passed on as params and returns.
        childrenMultiInstance(id, id + "_item", subFlowIds, args);
    }

    /**
     * Runs the start children once per element of splitVar, each instance in a data area of its own
     * holding params and the element (in a new variable elementVar of this node). When an instance
     * is done, each return variable of the block gets the instance's value at the instance's
     * position (the element, for the split variable itself).
     */
    @Override
    public void childrenMultiInstance(String splitVar, String elementVar, String[] params, String[] returns) {
        // apply runs later with the node, so the variable names are resolved only then, through
        // retrieveVariable on that node.
        node.addPattern(new Pattern(400, "MULTI_INSTANCE", "CALL_CHILDREN") {
            @Override
            public void apply(NodeImpl n) {
                VariableImpl split = n.retrieveVariable(splitVar);
                // A collection-typed split variable gives its element type to the new element
                // variable; any other type falls back to DataTypes.UNKNOWN.
                DataType type = split.getType() instanceof CollectionDataType
                        ? ((CollectionDataType) split.getType()).getElementType()
                        : DataTypes.UNKNOWN;
                // The id is prefixed with the node id, so node "n1" with element variable
                // "orders_item" gives id "n1.orders_item", and the element name also serves as the
                // title.
                VariableImpl shadow = n.newVariable(n.getId() + "." + elementVar, elementVar, elementVar, type);
                // A per-node "$count" integer with no title, e.g. id "n1.$count". It goes to
                // StartSubNodes4MultiInst together with the split, element, param and return
                // variables.
                VariableImpl count = n.newVariable(n.getId() + ".$count", "$count", null, DataTypes.INTEGER);
                VariableImpl[] returnVars = retrieve(n, returns);
                n.insert(new StartSubNodes4MultiInst(n, split, shadow, retrieve(n, params), returnVars, count));
                // This output decides how each finished instance's values reach the parent area.
                n.setOutput(new InstanceOutput(split, shadow, returnVars));
            }
        });
    }

    @Override
    public void cancelChildren(Condition condition, String... children) {
        for (String id : children) {
            // One terminate command is added per child id, all sharing the same condition, and an
            // empty list adds nothing.
            node.insert(new TerminateChildrenAndSubMemory(id, condition));
        }
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public Callback getCallback() {
        return callback;
    }

    @Override
    public Node end() {
        return node;
    }

    @Override
    public void exitExclusive() {
        node.addPattern(ExitExclusive.PATTERN);
    }

    /**
     * The listener runs just after the phase of the event.
     */
    @Override
    public void listener(Event event, Listener listener) {
        // The command's label is the event's address plus Command.OFFSET, which ties the listener
        // to that event's phase.
        node.insert(new InvokeListener(event.getAddress() + Command.OFFSET, listener));
    }

    @Override
    public boolean isEnd() {
        // A node counts as an end when it is marked so or when it has no outgoing transitions at
        // the time of the call; isStart does the same with incoming transitions.
        return node.isEnd() || !hasOutGoings();
    }

    @Override
    public boolean isStart() {
        return node.isStart() || !hasInComings();
    }

    @Override
    public boolean hasInComings() {
        return !node.getInComing().isEmpty();
    }

    @Override
    public boolean hasOutGoings() {
        return !node.getOutGoing().isEmpty();
    }

    @Override
    public int outGoingsCount() {
        return node.getOutGoing().size();
    }

    @Override
    public int inComingsCount() {
        return node.getInComing().size();
    }

    @Override
    public void insertCommand(Command current) {
        node.insert(current);
    }

    @Override
    public NodeBuilder[] children() {
        // A fresh builder is made for each child in getChildren order, and a node without children
        // gives an empty array.
        List<NodeImpl> children = node.getChildren();
        NodeBuilder[] builders = new NodeBuilder[children.size()];
        for (int i = 0; i < builders.length; i++) {
            builders[i] = new NodeBuilderImpl(flowBuilder, children.get(i));
        }
        return builders;
    }

    @Override
    public void asyncBegin(TaskExecutor executor, String[] inputs, String[] outputs) {
        node.addPattern(new AsyncBeginPattern(executor, inputs, outputs));
    }

    @Override
    public void asyncBegin(TaskExecutor executor, VariableMapping input, String[] vars, VariableMapping[] outputs,
            int method) {
        node.addPattern(new AsyncBeginPattern(executor, input, vars, outputs, method));
    }

    @Override
    public void asyncBegin(TaskExecutor executor, VariableMapping input, String[] vars, VariableMapping output,
            int method) {
        // A single output mapping is wrapped in a one-element array, and null stays null instead
        // of becoming an empty array.
        asyncBegin(executor, input, vars, output == null ? null : new VariableMapping[] { output }, method);
    }

    @Override
    public void asyncEnd() {
        node.addPattern(new AsyncEndPattern());
    }

    /**
     * The node waits for the sub flow's root as for a child; when it is done, the sub flow's
     * outputs are copied into outputs by position.
     */
    @Override
    public void call(SubFlowLoader loader, String[] vars, String[] outputs) {
        node.addPattern(new Pattern(400, "CALL", "CALL_CHILDREN") {
            @Override
            public void apply(NodeImpl n) {
                // The returns are resolved once and shared by the call command and the output, so
                // both use the same variables in the same positions.
                VariableImpl[] returns = retrieve(n, outputs);
                n.insert(new CallSubFlow(loader, retrieve(n, vars), returns));
                n.insert(WaitingForChildren.CMD_AFTER_STARTED);
                n.setOutput(new CallOutput(returns));
            }
        });
    }

    @Override
    public void asStart() {
        node.addPattern(AsStart.PATTERN);
    }

    @Override
    public void asEnd() {
        node.addPattern(AsEnd.PATTERN);
    }

    /**
     * Names are resolved position by position, so vars[i] belongs to names[i]; a null array throws
     * NullPointerException on length.
     */
    private static VariableImpl[] retrieve(NodeImpl n, String[] names) {
        VariableImpl[] vars = new VariableImpl[names.length];
        for (int i = 0; i < names.length; i++) {
            vars[i] = n.retrieveVariable(names[i]);
        }
        return vars;
    }

    private static class CallOutput extends Output {

        /**
         * Parent-area variables, matched by position to the sub flow's output variables.
         */
        private final VariableImpl[] returns;

        CallOutput(VariableImpl[] returns) {
            this.returns = returns;
        }

        @Override
        public void output(DataAreaImpl subArea) {
            // The sub flow's output list needs at least as many entries as returns, or get throws
            // IndexOutOfBoundsException. With returns [a, b] and outputs [x, y, z], a is set from
            // x, b from y, and z is dropped.
            List<VariableImpl> outs = subArea.getFlow().getOutputVariables();
            for (int i = 0; i < returns.length; i++) {
                // Reads from the sub flow's area and writes into that area's parent.
                subArea.getParent().setAt(returns[i], subArea.getAt(outs.get(i)));
            }
        }
    }

    private static class InstanceOutput extends Output {

        /**
         * Keeping both lets a return of the split variable itself take the instance's element.
         */
        private final VariableImpl split;
        private final VariableImpl shadow;
        private final VariableImpl[] returns;

        InstanceOutput(VariableImpl split, VariableImpl shadow, VariableImpl[] returns) {
            this.split = split;
            this.shadow = shadow;
            this.returns = returns;
        }

        @Override
        public void output(DataAreaImpl subArea) {
            DataAreaImpl parent = subArea.getParent();
            for (VariableImpl r : returns) {
                // When r is the split variable, the instance's element variable is read instead of
                // the split collection.
                Object value = subArea.getAt(r == split ? shadow : r);
                if (!r.isArray()) {
                    // A non-array return is overwritten by each instance as it finishes, so the
                    // last instance to finish sets its value.
                    parent.setAt(r, value);
                    continue;
                }
                // A new list is built each time from a copy of the parent's current collection,
                // and an old value that is no collection, such as null, starts it empty.
                List<Object> list = new ArrayList<>();
                Object old = parent.getAt(r);
                if (old instanceof Collection) {
                    list.addAll((Collection<?>) old);
                }
                // The sub area must hold an Integer under INDEX; a missing property throws
                // NullPointerException on unboxing.
                int i = (Integer) subArea.getProperty(StartSubNodes4MultiInst.INDEX);
                // Pads with nulls so set works at any position: old value [v0] with index 3 gives
                // [v0, null, null, value], and instances that finish out of order still land in
                // their own slots.
                while (list.size() <= i) {
                    list.add(null);
                }
                list.set(i, value);
                // The new list replaces the parent's old value instead of changing it in place.
                parent.setAt(r, list);
            }
        }
    }
}
