/*
 * Tests routing patterns on flows whose nodes each log their own id when their app runs. The node
 * helper adds a node to the shared builder fb, with an optional callback, and link chains normal
 * transitions named by joining the two ids. The id helper looks up the first execution of a node
 * so a test can signal it or steer a choice. Each test compares the log and the runtime state
 * after each step.
 */
package kd.ai.gai.flow.flow.core.i.c.trans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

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
import kd.ai.gai.flow.flow.core.plugin.Condition;
import kd.ai.gai.flow.misc.Json;

/**
 * Splits, merges, choices and compensation on small flows whose nodes log their names.
 */
public class RoutingTest {

    private final List<String> log = new ArrayList<>();

    /**
     * Builder the helpers add to; each test must assign it before calling node or link.
     */
    private FlowBuilder fb;

    /**
     * The id is used as both node id and name; in these tests a Callback.NOP node waits for a
     * signal after logging, while a null callback lets it go on.
     */
    private NodeBuilder node(String id, Callback callback) {
        NodeBuilder n = fb.node(id, id);
        n.biz(new Application() {
            public void compile(VariableScope scope) {
            }

            public void invoke(Execution e) {
                log.add(id);
            }
        }, callback);
        return n;
    }

    private NodeBuilder node(String id) {
        return node(id, null);
    }

    /**
     * Transition ids join the two node ids, so link("a", "b", "d") adds "ab" and "bd"; the choice
     * test relies on these ids.
     */
    private void link(String... ids) {
        for (int i = 1; i < ids.length; i++) {
            fb.transition(ids[i - 1] + ids[i], null, ids[i - 1], ids[i], Transition.Type.NORMAL);
        }
    }

    private static String id(FlowRuntime runtime, String node) {
        // Throws if the node has no execution.
        return runtime.findExecution(runtime.getFlow().getNode(node)).get(0).getId();
    }

    /**
     * a splits to b and c, both lead to d: the merge decides how often and when d runs.
     */
    private FlowRuntime diamond(String merge, Callback cCallback) {
        // The merge kind also names the flow; a value other than "xor" or "exa" leaves d with no
        // merge setting.
        fb = FC.getFactory().newInstance("diamond", merge);
        node("a").andSplit();
        node("b");
        node("c", cCallback);
        NodeBuilder d = node("d");
        if (merge.equals("xor")) {
            d.xorMerge();
        } else if (merge.equals("exa")) {
            d.exaMerge();
            // Logs when d's execution is created, which shows how early the exa merge makes it.
            d.listener(Event.ON_CREATED, e -> log.add("d-created"));
        }
        link("a", "b", "d");
        // Together with the previous link this gives ab, bd, ac and cd.
        link("a", "c", "d");
        FlowRuntime runtime = fb.end().newInstance();
        runtime.execute();
        return runtime;
    }

    @Test
    public void xorMergeGoesOnAtEveryArrival() {
        // c waits for a signal: d runs at b's arrival and again at c's
        FlowRuntime runtime = diamond("xor", Callback.NOP);
        // d has already run once on b's arrival while c waits.
        assertEquals("[a, b, c, d]", log.toString());
        runtime.signal(id(runtime, "c"));
        assertEquals("[a, b, c, d, d]", log.toString());
        assertTrue(runtime.isClosed());
    }

    @Test
    public void exaMergeStartsInAdvance() {
        assertTrue(diamond("exa", null).isClosed());
        // d-created comes right after a, before b and c arrive, and d still runs only once.
        assertEquals("[a, d-created, b, c, d]", log.toString());
    }

    @Test
    public void deferredChoiceAndBoomerang() {
        fb = FC.getFactory().newInstance("deferred", "deferred");
        // a stops after its app and waits for an outgoing transition to be chosen from outside.
        node("a").deferredChoice();
        node("b");
        node("c");
        node("d");
        link("a", "b");
        link("a", "c");
        // After d runs, the boomerang sends control back to a, which runs and waits again.
        fb.transition("ad", null, "a", "d", Transition.Type.NORMAL).setBoomerang();
        FlowRuntime runtime = fb.end().newInstance();
        runtime.execute();
        assertEquals("[a]", log.toString());
        String a = id(runtime, "a");
        // "bd" is not a transition leaving a.
        assertThrows(IscBizException.class, () -> runtime.getService().setDeferredChoice(a, "bd"));

        runtime.getService().setDeferredChoice(a, "ad");
        assertEquals("[a, d, a]", log.toString());
        runtime.getService().setDeferredChoice(a, "ac");
        assertEquals("[a, d, a, c]", log.toString());
        assertTrue(runtime.isClosed());
    }

    @Test
    public void exitExclusiveAndCancelChildren() {
        fb = FC.getFactory().newInstance("exclusive", "exclusive");
        node("a").andSplit();
        // When b finishes the flow closes at once, although c is still waiting and d never runs.
        node("b").exitExclusive();
        node("c", Callback.NOP);
        node("d");
        link("a", "b");
        link("a", "c", "d");
        FlowRuntime runtime = fb.end().newInstance();
        runtime.execute();
        assertEquals("[a, b]", log.toString());
        assertTrue(runtime.isClosed());

        log.clear();
        fb = FC.getFactory().newInstance("cancel", "cancel");
        node("a").andSplit();
        NodeBuilder p = node("p");
        p.node("p1", "p1").biz(Application.NOP, Callback.NOP);
        // x cancels the children of p, whose p1 would otherwise wait forever, so the flow closes.
        node("x").cancelChildren(Condition.TRUE, "p");
        link("a", "p");
        link("a", "x");
        runtime = fb.end().newInstance();
        runtime.execute();
        assertEquals("[a, p, x]", log.toString());
        assertTrue(runtime.isClosed());
    }

    /**
     * a and c register their compensation a2 and c2 once their app has run; terminating the flow
     * while it waits at b runs a2 only. a2 is not reached by the normal transition aa2.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void compensationOnTerminate() {
        fb = FC.getFactory().newInstance("compensation", "compensation");
        node("a");
        node("a2");
        node("b", Callback.NOP);
        node("c");
        node("c2");
        link("a", "b", "c");
        link("a", "a2");
        fb.transition("comp-a", null, "a", "a2", Transition.Type.COMPENSATION);
        fb.transition("comp-c", null, "c", "c2", Transition.Type.COMPENSATION);
        // A normal transition from the compensation target c2 is refused while building.
        assertThrows(RuntimeException.class, () -> link("c2", "b"));
        Flow flow = fb.end();
        FlowRuntime runtime = flow.newInstance();
        runtime.execute();
        assertEquals("[a, b]", log.toString());
        // Round trip through JSON text, so a's registered compensation must survive the restore.
        runtime = flow.fromJson((Map<String, Object>) Json.toObject(Json.toString(runtime.toJson())));
        runtime.terminate();
        // Only a2 runs, since c never ran and so never registered c2.
        assertEquals("[a, b, a2]", log.toString());
        assertEquals(FlowRuntime.State.Terminated, runtime.getState());
        // a second terminate runs no compensation again
        runtime.terminate();
        assertEquals("[a, b, a2]", log.toString());
        assertEquals(FlowRuntime.State.Terminated, runtime.getState());
    }
}
