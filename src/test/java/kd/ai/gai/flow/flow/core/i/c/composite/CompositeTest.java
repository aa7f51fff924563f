/*
 * Tests sub flow calls and multi-instance blocks by building flows through the factory's
 * FlowBuilder, running them through FlowRuntime and checking variables, state and the order
 * recorded in seen. The sub helper builds a one-node flow that adds n to its integer input v. The
 * caller helper runs A, B and C in turn: A zeroes x, then B and C each pass x into a sub flow and
 * take it back. The failures field is shared between the tests and the sub flow node, so a test
 * can make the next invocations throw.
 */
package kd.ai.gai.flow.flow.core.i.c.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.Event;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

/**
 * Sub flow calls and multi-instance children.
 */
public class CompositeTest {

    /**
     * Order in which nodes report; JUnit makes a new test instance per method, so it starts empty
     * in each test.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Number of upcoming sub flow node invocations that throw; every invocation decrements it, so
     * it can go below zero.
     */
    private int failures;

    /**
     * A sub flow whose node adds n to its input v, failing while failures last.
     */
    private Flow sub(int n, int outputs) {
        // Declares v once as input and outputs times as output, so callers that map back one
        // variable only match when outputs is 1.
        FlowBuilder fb = FC.getFactory().newInstance("sub", "sub");
        fb.variable("v", "v", "v", DataTypes.INTEGER);
        fb.addInput("v");
        for (int i = 0; i < outputs; i++) {
            fb.addOutput("v");
        }
        fb.node("S", "S").biz(new Application() {
            public void compile(VariableScope scope) {
            }

            public void invoke(Execution e) {
                // Post-decrement compares the old value: with failures = 1 the first call sees 1
                // and throws leaving 0, the next sees 0 and adds n.
                if (failures-- > 0) {
                    throw new IscBizException("sub failed");
                }
                // In caller the value goes 0 from A, then 3 after B's sub(3), then 9 after C's
                // sub(6).
                e.set("v", (Integer) e.get("v") + n);
            }
        });
        return fb.end();
    }

    private Flow caller(int outputs, boolean async) {
        FlowBuilder fb = FC.getFactory().newInstance("caller", "caller");
        fb.variable("x", "x", "x", DataTypes.INTEGER);
        // The script sets x to 0 so the sums are known.
        fb.node("A", "A").biz(new ScriptApplication("x = 0"));
        // The lambda builds a fresh sub flow each time the node runs; x is passed in and x is
        // taken back.
        fb.node("B", "B").call(e -> sub(3, outputs), new String[] {"x"}, new String[] {"x"});
        NodeBuilder c = fb.node("C", "C");
        c.call(e -> sub(6, 1), new String[] {"x"}, new String[] {"x"});
        if (async) {
            // The async region opens and closes on C itself, carrying x in and out, so the call
            // runs in an async branch while the test still expects 9 after execute returns.
            c.asyncBegin(TaskExecutor.INSTANCE.get(), new String[] {"x"}, new String[] {"x"});
            c.asyncEnd();
        }
        fb.transition("t1", null, "A", "B", Transition.Type.NORMAL);
        fb.transition("t2", null, "B", "C", Transition.Type.NORMAL);
        return fb.end();
    }

    @Test
    public void subFlowsHandTheirOutputsBack() {
        // the second call runs in an async branch
        FlowRuntime runtime = caller(1, true).newInstance();
        runtime.execute();
        // 0 + 3 + 6.
        assertEquals(9, runtime.get("x"));
        assertTrue(runtime.isClosed());
    }

    @Test
    public void subFlowErrors() {
        // sub(3, 2) declares two outputs against the one name B maps back, so the run is refused.
        IscBizException e = assertThrows(IscBizException.class, () -> caller(2, false).newInstance().execute());
        assertEquals("Output parameters dismatched!", e.getMessage());

        // a failure inside the sub flow suspends the caller; resume runs the sub flow's node again
        FlowRuntime runtime = caller(1, false).newInstance();
        // Set after the first check, so whatever that run did to the counter does not matter here.
        failures = 1;
        e = assertThrows(IscBizException.class, runtime::execute);
        assertEquals("sub failed", e.getMessage());
        assertEquals(FlowRuntime.State.Suspended, runtime.getState());
        // failures is now 0, so the rerun adds 3 and C then adds 6, giving 9.
        runtime.resume();
        assertEquals(9, runtime.get("x"));
        assertTrue(runtime.isClosed());
    }

    @Test
    public void setStartupXInASubFlowStartsTheSubFlowsNode() {
        FlowBuilder fb = FC.getFactory().newInstance("caller", "caller");
        fb.node("C", "C").call(e -> {
            FlowBuilder sub = FC.getFactory().newInstance("sub", "sub");
            NodeBuilder g = sub.node("G", "G");
            // When G is ready it picks G2 as the only start node of its block; G1 and G2 have no
            // transitions between them.
            g.listener(Event.ON_READY, x -> StartSubNodes.setStartupX(x, "G2"));
            g.node("G1", "G1").listener(Event.ON_READY, x -> seen.add("G1"));
            g.node("G2", "G2").listener(Event.ON_READY, x -> seen.add("G2"));
            return sub.end();
        }, new String[0], new String[0]);
        FlowRuntime runtime = fb.end().newInstance();
        runtime.execute();
        // G1 never becomes ready.
        assertEquals(List.of("G2"), seen);
        assertTrue(runtime.isClosed());
    }

    @Test
    public void eachInstanceRunsInAnAreaOfItsOwn() {
        // as SubFlowTestAndParallelAndBlock2: the block sits in an async region
        FlowBuilder fb = FC.getFactory().newInstance("multi", "multi");
        fb.variable("v0", "list", "list", DataTypes.listType(DataTypes.INTEGER));
        fb.variable("v1", "list1", "list1", DataTypes.listType(DataTypes.INTEGER));
        fb.addInput("list");
        fb.addInput("list1");
        // Opens an async region that carries both lists; C closes it after the block.
        fb.node("B0", "B0").asyncBegin(TaskExecutor.INSTANCE.get(), new String[] {"list", "list1"},
                new String[] {"list", "list1"});
        NodeBuilder b = fb.node("B", "B");
        // One child instance per element of list, bound as e, with list1 passed in and list taken
        // as output; the assertions show list reads null inside an instance and each instance's
        // final e becomes the matching output element.
        b.childrenMultiInstance("list", "e", new String[] {"list1"}, new String[] {"list"});
        b.node("B1", "B1").biz(new Application() {
            public void compile(VariableScope scope) {
            }

            public void invoke(Execution e) {
                seen.add(e.get("e") + ":" + e.get("list1") + ":" + e.get("list"));
                // Local to the instance: the outer list ends as doubled elements, not this value.
                e.set("list", D.asList(0));
            }
        });
        // Doubles e, so elements 1, 2, 3 give 2, 4, 6.
        b.node("B2", "B2").biz(new ScriptApplication("e *= 2"));
        fb.node("C", "C").asyncEnd();
        fb.transition("t1", null, "B0", "B", Transition.Type.NORMAL);
        fb.transition("t2", null, "B", "C", Transition.Type.NORMAL);
        fb.transition("t3", null, "B1", "B2", Transition.Type.NORMAL);
        Flow flow = fb.end();
        FlowRuntime runtime = flow.newInstance();
        // Arguments follow the order of addInput: list = [1, 2, 3], list1 = [11, 22].
        runtime.execute(D.asList(1, 2, 3), D.asList(11, 22));
        assertEquals(List.of("1:[11, 22]:null", "2:[11, 22]:null", "3:[11, 22]:null"), seen);
        assertEquals(List.of(2, 4, 6), runtime.get("list"));
        assertEquals(List.of(11, 22), runtime.get("list1"));

        // an empty split list is refused
        assertThrows(IscBizException.class, () -> flow.newInstance().execute(D.asList(), D.asList()));
    }

    @Test
    public void instanceResultsKeepTheSplitOrder() {
        FlowBuilder fb = FC.getFactory().newInstance("order", "order");
        fb.variable("v0", "list", "list", DataTypes.listType(DataTypes.INTEGER));
        fb.addInput("list");
        NodeBuilder b = fb.node("B", "B");
        b.childrenMultiInstance("list", "e", new String[0], new String[] {"list"});
        // The NOP callback keeps each B1 instance waiting for a signal.
        b.node("B1", "B1").biz(Application.NOP, Callback.NOP);
        Flow flow = fb.end();
        FlowRuntime runtime = flow.newInstance();
        runtime.execute(D.asList(1, 2, 3));
        // the instances finish last first
        List<Execution> instances = new ArrayList<>(runtime.findExecution(flow.getNode("B1")));
        // Descending by e, so the instances are signalled in the order 3, 2, 1.
        instances.sort((x, y) -> (Integer) y.get("e") - (Integer) x.get("e"));
        instances.forEach(x -> runtime.signal(x.getId()));
        // Still [1, 2, 3], so results sit by split position, not by finish order.
        assertEquals(List.of(1, 2, 3), runtime.get("list"));
    }
}
