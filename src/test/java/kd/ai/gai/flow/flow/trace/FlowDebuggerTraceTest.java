/*
 * Checks that a FlowDebuggerTrace set on a flow runtime pauses at the breakpoints attached to a
 * FlowDebuggerResource. The resource can show the flow as node lines or as command lines. Before
 * each test a stub DebugCoordinator is installed that turns the debugger on and records every
 * pause as the trimmed source line, "=", and the current value of x. After each test the
 * coordinator that was there before is put back. The flow-level pauses also capture the runtime's
 * "#vars" entry. The tests cover a two-node flow, an async branch, and a run with the stub
 * removed.
 */
package kd.ai.gai.flow.flow.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.debugger.DebugCoordinator;
import kd.ai.gai.flow.debugger.DebuggableRuntime;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

class FlowDebuggerTraceTest {

    /**
     * The list is synchronized because pauses may come from a branch runtime that runs on the task
     * executor rather than on the test thread.
     */
    private final List<String> stops = Collections.synchronizedList(new ArrayList<>());
    /**
     * This is the coordinator found before the test, and restore puts it back so the stub does not
     * leak into other tests.
     */
    private DebugCoordinator original;
    /**
     * Holds the "#vars" entry seen at the last pause on a FlowDebuggerResource; the first test
     * expects it to map the variable name x to its title X.
     */
    private Object vars;

    @BeforeEach
    void enableDebugger() {
        // The current coordinator is read before the stub replaces it; otherwise restore would
        // have nothing to put back.
        original = DebugCoordinator.REF.get();
        DebugCoordinator.REF.set(new DebugCoordinator() {
            // Logging is off and info ignores its messages, so only breakpoint pauses are
            // recorded.
            public boolean isLoggerEnabled() {
                return false;
            }

            public boolean isDebuggerEnabled() {
                return true;
            }

            public void info(DebuggableRuntime runtime, int line, Object message) {
            }

            public void handleBreakpoint(DebuggableRuntime runtime, int line, Set<Integer> breakpoints) {
                // A pause happens before its line runs, so the first script line records "x =
                // 1;=null" and the next records "x = x + 1;=1".
                stops.add(runtime.getResource().getLine(line).trim() + "=" + runtime.getContext().get("x"));
                // Only pauses on the flow-level resource capture "#vars"; pauses inside a script
                // application come from a different resource.
                if (runtime.getResource() instanceof FlowDebuggerResource) {
                    vars = runtime.getContext().get("#vars");
                }
            }
        });
    }

    @AfterEach
    void restore() {
        DebugCoordinator.REF.set(original);
    }

    /**
     * Node A runs four script lines that take x through 1, 2, 20 and 20, then node B adds 5, so
     * each run outputs 25.
     */
    private Flow flow() {
        FlowBuilder b = FC.getFactory().newInstance("dbg", "debug");
        b.variable("v", "x", "X", DataTypes.INTEGER);
        b.node("A", "a").biz(new ScriptApplication("x = 1;\nx = x + 1;\nx = x * 10;\nx = x + 0;"));
        b.node("B", "b").biz(new ScriptApplication("x = x + 5"));
        b.addOutput("x");
        b.transition("t", null, "A", "B", Transition.Type.NORMAL);
        return b.end();
    }

    private static int lineOf(FlowDebuggerResource res, String text) {
        int i = 1;
        while (!res.getLine(i).trim().equals(text)) {
            i++;
        }
        return i;
    }

    /**
     * Each call builds a fresh runtime whose trace wraps the given resource, and it returns the
     * flow's first output, which is x.
     */
    private Object run(Flow flow, FlowDebuggerResource res, Object... args) {
        FlowRuntime runtime = flow.newInstance();
        runtime.setFlowTrace(new FlowDebuggerTrace(res));
        runtime.execute(args);
        return runtime.getOutput().get(0);
    }

    @Test
    void breakpointsStopTheRunAndItGoesOn() {
        Flow flow = flow();
        FlowDebuggerResource nodes = new FlowDebuggerResource(flow, LineCollector.NODE_LINE);
        // In the node view each node appears as a line of the form title@id;.
        int a = lineOf(nodes, "a@A;"), b = lineOf(nodes, "b@B;");
        assertTrue(nodes.attachBreakpoint(b));
        // the node line of A also puts breakpoints on the lines of A's script
        assertTrue(nodes.attachBreakpoint(a));
        assertEquals(25, run(flow, nodes));
        // a script application's breakpoints stop at most at its first three lines
        assertEquals(List.of("a@A;=null", "x = 1;=null", "x = x + 1;=1", "x = x * 10;=2", "b@B;=20", "x = x + 5=20"), stops);
        assertEquals(Map.of("x", "X"), vars);
        stops.clear();

        // Once A's node line is detached, only B's line is left, and the script lines that A's
        // line brought in are gone with it.
        nodes.detachBreakpoint(a);
        assertEquals(Set.of(b), nodes.collectBreakpoints());
        assertEquals(25, run(flow, nodes));
        assertEquals(List.of("b@B;=20", "x = x + 5=20"), stops);
        nodes.detachBreakpoint(b);
        stops.clear();

        // The command view lays the flow out as blocks of commands, so its lines differ from those
        // of the node view.
        FlowDebuggerResource commands = new FlowDebuggerResource(flow, LineCollector.COMMAND_LINE);
        // In this view the End command sits three lines below the header of B's block, as the next
        // assertion confirms.
        int end = lineOf(commands, "B(b)::B {") + 3;
        assertEquals("End;", commands.getLine(end).trim());
        assertTrue(commands.attachBreakpoint(end));
        assertFalse(commands.attachBreakpoint(1));
        assertEquals(25, run(flow, commands));
        assertEquals(List.of("End;=25"), stops);
    }

    @Test
    void asyncBranchesAndDisabledDebugger() {
        // B0 starts an async branch that takes x in and hands it back, and B1 ends the branch
        // after adding 1, so an input of 4 gives 5.
        FlowBuilder fb = FC.getFactory().newInstance("as", "async");
        fb.variable("v", "x", "X", DataTypes.INTEGER);
        fb.addInput("x");
        fb.addOutput("x");
        fb.node("B0", "b0").asyncBegin(TaskExecutor.INSTANCE.get(), new String[] { "x" }, new String[] { "x" });
        NodeBuilder end = fb.node("B1", "b1");
        end.biz(new ScriptApplication("x = x + 1"));
        end.asyncEnd();
        fb.transition("t", null, "B0", "B1", Transition.Type.NORMAL);
        Flow flow = fb.end();
        FlowDebuggerResource nodes = new FlowDebuggerResource(flow, LineCollector.NODE_LINE);
        nodes.attachBreakpoint(lineOf(nodes, "b1@B1;"));
        // the end node's application runs only in the branch runtime, whose trace is a clone
        assertEquals(5, run(flow, nodes, 4));
        assertEquals(List.of("b1@B1;=4", "x = x + 1=4"), stops);
        stops.clear();

        // the title line stops at the root of the main runtime and at that of the branch
        nodes.detachBreakpoint(lineOf(nodes, "b1@B1;"));
        assertTrue(nodes.attachBreakpoint(1));
        assertEquals(5, run(flow, nodes, 4));
        assertEquals(List.of("async {=4", "async {=4"), stops);
        stops.clear();

        DebugCoordinator.REF.set(original);
        assertEquals(5, run(flow, nodes, 4));
        assertEquals(List.of(), stops);
    }
}
