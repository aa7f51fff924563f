/*
 * Tests control of a runtime from outside on a flow where a waits for a callback, then b runs its
 * child b1, then c. The shared callback stores its params in x and only completes a for values
 * above 1, so tests can check both refused and accepted injections. Each node logs its id, with
 * "=e" added when a multi-instance element is bound, so the log shows order and instance values.
 * The id helper finds a node's first execution for signals, jumps and appends.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.EnactmentService;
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

/**
 * Runtime control from outside: failed, prepare/inject, jumpTo, appendChildrenInstances and
 * setStartup on a flow a (waits for a callback) → b → c, where b is a block.
 */
public class RuntimeControlTest {

    private final List<String> log = new ArrayList<>();

    /**
     * Takes the params as x; only a value above 1 completes the node.
     */
    private final Callback callback = new Callback() {
        public void compile(VariableScope scope) {
        }

        public boolean inject(Execution e, Object params) {
            // Stored before the check, so even a refused value lands in x; params must be an
            // Integer or the cast fails.
            e.set("x", params);
            return (Integer) params > 1;
        }
    };

    private NodeBuilder node(NodeBuilder parent, FlowBuilder fb, String id, Callback cb) {
        // With no parent the node is top level, else a child in the parent's block.
        NodeBuilder n = parent == null ? fb.node(id, id) : parent.node(id, id);
        n.biz(new Application() {
            public void compile(VariableScope scope) {
            }

            public void invoke(Execution e) {
                log.add(id + (e.get("e") == null ? "" : "=" + e.get("e")));
            }
        }, cb);
        return n;
    }

    private Flow flow() {
        FlowBuilder fb = FC.getFactory().newInstance("control", "control");
        fb.variable("x", "x", "x", DataTypes.INTEGER);
        node(null, fb, "a", callback);
        // b is a block whose only child is b1.
        node(node(null, fb, "b", null), fb, "b1", null);
        node(null, fb, "c", null);
        fb.transition("ab", null, "a", "b", Transition.Type.NORMAL);
        fb.transition("bc", null, "b", "c", Transition.Type.NORMAL);
        return fb.end();
    }

    private static String id(FlowRuntime runtime, String node) {
        return runtime.findExecution(runtime.getFlow().getNode(node)).get(0).getId();
    }

    @Test
    public void failedSuspendsTheFlowUntilResumed() {
        FlowRuntime runtime = flow().newInstance();
        runtime.execute();
        runtime.failed();
        assertEquals(FlowRuntime.State.Suspended, runtime.getState());
        runtime.resume();
        // Waiting, because a still waits for its callback.
        assertEquals(FlowRuntime.State.Waiting, runtime.getState());
        runtime.signal(id(runtime, "a"));
        assertEquals("[a, b, b1, c]", log.toString());
        assertTrue(runtime.isClosed());
    }

    @Test
    public void aSignalWhileSuspendedTakesEffectOnResume() {
        FlowRuntime runtime = flow().newInstance();
        runtime.execute();
        runtime.suspend();
        runtime.signal(id(runtime, "a"));
        // The signal is held while suspended: state and log stay as they were until resume.
        assertEquals(FlowRuntime.State.Suspended, runtime.getState());
        assertEquals("[a]", log.toString());
        runtime.resume();
        assertEquals("[a, b, b1, c]", log.toString());
        assertTrue(runtime.isClosed());
    }

    @Test
    public void theCallbackDecidesWhetherAnInjectionCompletes() {
        FlowRuntime runtime = flow().newInstance();
        runtime.execute();
        String a = id(runtime, "a");
        // 1 is refused, yet the callback has already stored it in x.
        assertFalse(runtime.prepare(a, 1));
        assertEquals(1, runtime.get("x"));
        assertFalse(runtime.inject(a, 1));
        assertEquals(FlowRuntime.State.Waiting, runtime.getState());
        // A refused injection leaves nothing queued.
        assertFalse(runtime.isInterrupted());
        // inject only queues the completed node; the next run carries it on
        assertTrue(runtime.inject(a, 2));
        assertTrue(runtime.isInterrupted());
        // Carries on from a through b, b1 and c.
        runtime.resume();
        assertEquals("[a, b, b1, c]", log.toString());
        assertEquals(2, runtime.get("x"));
        assertTrue(runtime.isClosed());
    }

    @Test
    public void jumpToLeavesTheSourceForASibling() {
        FlowRuntime runtime = flow().newInstance();
        runtime.execute();
        EnactmentService service = runtime.getService();
        String a = id(runtime, "a");
        // b1 lives inside b's block, a at top level.
        assertEquals("(a(a)) and (b1(b1)) don't exist in the same block!",
                assertThrows(IscBizException.class, () -> service.jumpTo(a, "b1")).getMessage());
        assertEquals("Can't jump from root node!", assertThrows(IscBizException.class,
                () -> service.jumpTo(runtime.getRootExecution().getId(), "c")).getMessage());
        // Leaves a for c; b and b1 are skipped once resumed.
        service.jumpTo(a, "c");
        runtime.resume();
        assertEquals("[a, c]", log.toString());
        assertTrue(runtime.isClosed());
    }

    @Test
    public void appendChildrenInstancesAddsInstancesToARunningBlock() {
        FlowBuilder fb = FC.getFactory().newInstance("multi", "multi");
        fb.variable("list", "list", "list", DataTypes.listType(DataTypes.INTEGER));
        fb.addInput("list");
        NodeBuilder b = fb.node("b", "b");
        b.childrenMultiInstance("list", "e", new String[0], new String[] {"list"});
        node(b, fb, "b1", Callback.NOP);
        node(null, fb, "c", null);
        fb.transition("bc", null, "b", "c", Transition.Type.NORMAL);
        Flow flow = fb.end();
        FlowRuntime runtime = flow.newInstance();
        // Two b1 instances wait, for elements 1 and 2.
        runtime.execute(D.asList(1, 2));
        String block = id(runtime, "b");
        // Adds a third instance with element 3 to the running block.
        runtime.getService().appendChildrenInstances(block, 3);
        runtime.signal(block);
        for (Execution e : runtime.findExecution(flow.getNode("b1"))) {
            runtime.signal(e.getId());
        }
        // Instances report in element order and c runs once all have finished.
        assertEquals("[b1=1, b1=2, b1=3, c]", log.toString());
        assertEquals(List.of(1, 2, 3), runtime.get("list"));
        assertTrue(runtime.isClosed());

        FlowRuntime plain = flow().newInstance();
        plain.execute();
        String a = id(plain, "a");
        // The message carries the execution id of a.
        assertEquals("(a#" + a + ") doesn't support multi-instance pattern!", assertThrows(IscBizException.class,
                () -> plain.getService().appendChildrenInstances(a, 1)).getMessage());
    }

    @Test
    public void setStartupPicksTheFirstNodes() {
        Flow flow = flow();
        FlowRuntime runtime = flow.newInstance();
        // b1 is not a top-level node.
        assertThrows(IllegalArgumentException.class, () -> runtime.setStartup("b1"));
        // a is skipped and the run starts at b.
        runtime.setStartup("b");
        runtime.execute();
        assertEquals("[b, b1, c]", log.toString());
        assertTrue(runtime.isClosed());
    }
}
