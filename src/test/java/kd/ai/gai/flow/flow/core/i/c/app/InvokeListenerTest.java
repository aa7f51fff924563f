/*
 * Checks node and variable listeners in the flow engine. It covers the order in which node events
 * fire over a run that pauses, is suspended, resumed, signalled and terminated, and the transfer
 * after a deferred choice. It also covers a variable listener on each assignment, the trace tag a
 * listener sees inside a called sub flow, and a listener's exception stopping the run. Each test
 * builds a flow with FlowBuilder, ends it into a Flow, starts a FlowRuntime and compares the log
 * list.
 */
package kd.ai.gai.flow.flow.core.i.c.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.Event;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.Listener;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;
import kd.ai.gai.flow.trace.TraceItem;
import kd.ai.gai.flow.trace.TraceManager;
import kd.ai.gai.flow.trace.TraceOutput;
import kd.ai.gai.flow.trace.TraceTask;

class InvokeListenerTest {

    /**
     * Listeners append here; the list is new for each test, because JUnit creates a fresh instance
     * of the class for every test method.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    void nodeListenersRunAtTheirEvents() {
        FlowBuilder b = FC.getFactory().newInstance("ls", "listeners");
        NodeBuilder a = b.node("A", "a");
        // With Application.NOP and Callback.NOP, A waits after its application starts, so execute
        // returns with the run paused at A until signal.
        a.biz(Application.NOP, Callback.NOP);
        // A1 is a child of A, which is why the children events fire once A's application
        // completes.
        a.node("A1", "a1");
        // One listener per event, each logging the event's name; the run below shows which events
        // fire and when.
        for (Event ev : Event.values()) {
            a.listener(ev, e -> log.add(ev.name()));
        }
        // A second ON_READY listener runs after the first, in the order they were added.
        a.listener(Event.ON_READY, e -> log.add("2nd"));
        b.node("B", "b");
        b.transition("t", null, "A", "B", Transition.Type.NORMAL);
        Flow flow = b.end();

        FlowRuntime runtime = flow.newInstance();
        runtime.execute();
        // The paused execution's id, kept for the signal after suspend and resume.
        String paused = runtime.getLastExecution().getId();
        log.add("|");
        runtime.suspend();
        assertEquals(FlowRuntime.State.Suspended, runtime.getState());
        runtime.resume();
        // Resume returns the runtime to Waiting, not Running, because A is still paused.
        assertEquals(FlowRuntime.State.Waiting, runtime.getState());
        log.add("|");
        // Signalling the paused execution completes A's application, runs its child, transfers to
        // B and, with nothing left to wait on, closes the run.
        runtime.signal(paused);
        assertTrue(runtime.isClosed());
        log.add("|");
        runtime = flow.newInstance();
        runtime.execute();
        // Terminating the waiting run fires ON_TERMINATED and none of the completion events.
        runtime.terminate();
        assertEquals(FlowRuntime.State.Terminated, runtime.getState());
        assertEquals(List.of("ON_CREATED", "ON_READY", "2nd", "ON_APP_STARTED", "|", "ON_SUSPENED", "ON_RESUMED", "|",
                "ON_APP_COMPLETED", "ON_CHILDREN_STARTED", "ON_CHILDREN_FINISHED", "ON_COMPLETED", "ON_TRANSFERRED", "|",
                "ON_CREATED", "ON_READY", "2nd", "ON_APP_STARTED", "ON_TERMINATED"), log);
    }

    @Test
    void transferredListenerRunsAfterADeferredChoice() {
        FlowBuilder b = FC.getFactory().newInstance("dc", "deferred choice");
        NodeBuilder a = b.node("A", "a");
        // The deferred choice leaves A waiting until a transition is picked for it.
        a.deferredChoice();
        a.listener(Event.ON_COMPLETED, e -> log.add("ON_COMPLETED"));
        a.listener(Event.ON_TRANSFERRED, e -> log.add("ON_TRANSFERRED"));
        b.node("B", "b").listener(Event.ON_READY, e -> log.add("B"));
        b.transition("t", null, "A", "B", Transition.Type.NORMAL);
        FlowRuntime runtime = b.end().newInstance();
        runtime.execute();
        // Picking transition t by the waiting execution's id completes A, then fires the transfer,
        // then readies B, in that order.
        runtime.getService().setDeferredChoice(runtime.getLastExecution().getId(), "t");
        assertEquals(List.of("ON_COMPLETED", "ON_TRANSFERRED", "B"), log);
    }

    @Test
    void variableListenerRunsWhenTheVariableIsSet() {
        FlowBuilder b = FC.getFactory().newInstance("vl", "variable listener");
        // The listener reads x from the event at each assignment and sees 1 after A and 2 after B.
        b.variable("v", "x", "X", DataTypes.INTEGER).listener(e -> log.add("x=" + e.get("x")));
        b.node("A", "a").biz(new ScriptApplication("x = 1"));
        b.node("B", "b").biz(new ScriptApplication("x = x + 1"));
        b.transition("t", null, "A", "B", Transition.Type.NORMAL);
        b.end().newInstance().execute();
        assertEquals(List.of("x=1", "x=2"), log);
    }

    @Test
    void listenersTagTheTraceWithTheNodePath() {
        // The global trace output is swapped for one that is enabled and discards items, and is
        // restored in finally so later tests see the original.
        TraceOutput original = TraceOutput.INSTANCE.get();
        TraceOutput.INSTANCE.set(new TraceOutput() {
            public void save(TraceItem unit) {
            }

            public boolean isTraceEnabled() {
                return true;
            }

            public long newId() {
                return 1L;
            }

            public String getUserName() {
                return null;
            }

            public boolean isHttpTraceEnabled(String url) {
                return false;
            }
        });
        // Each ON_READY listener logs the tag of the trace that is current at that moment.
        Listener tag = e -> log.add(TraceManager.current().getTag());
        FlowBuilder b = FC.getFactory().newInstance("tr", "trace");
        b.node("A", "a").listener(Event.ON_READY, tag);
        // C calls the sub flow the function builds; the two empty arrays are the call's variable
        // lists, left empty.
        b.node("C", "call").call(parent -> {
            FlowBuilder sub = FC.getFactory().newInstance("sub", "sub");
            sub.node("S", "s").listener(Event.ON_READY, tag);
            return sub.end();
        }, new String[0], new String[0]);
        b.transition("t", null, "A", "C", Transition.Type.NORMAL);
        Flow flow = b.end();
        try {
            // The run happens inside a trace task, so TraceManager.current() has a trace to
            // return.
            TraceManager.run("flow", "tr", 0L, new TraceTask() {
                public void run() {
                    flow.newInstance().execute();
                }
            });
        } finally {
            TraceOutput.INSTANCE.set(original);
        }
        // a node of a sub flow is tagged innermost first, up to the calling node
        assertEquals(List.of("A", "S/C"), log);
    }

    @Test
    void listenerErrorReachesTheCaller() {
        FlowBuilder b = FC.getFactory().newInstance("le", "listener error");
        b.node("A", "a").listener(Event.ON_READY, e -> {
            throw new IllegalStateException("boom");
        });
        b.node("B", "b").listener(Event.ON_READY, e -> log.add("B"));
        b.transition("t", null, "A", "B", Transition.Type.NORMAL);
        // what a listener throws reaches the caller, and the run goes no further
        assertThrows(IllegalStateException.class, b.end().newInstance()::execute);
        // B's ready listener never runs, so the log stays empty.
        assertEquals(List.of(), log);
    }
}
