/*
 * Tests executions off the normal path: refused calls and links, an and-merge whose runtime is
 * restored from JSON before the second arrival, a runtime serialized from inside a running node,
 * and an array initial value. The node helper logs each node id when its app runs, link adds a
 * transition named by joining the two ids, and id finds a node's first execution.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.except.IscBizException;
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
import kd.ai.gai.flow.misc.Json;

/**
 * Executions on the paths around the normal one: refused calls, a restored join, a runtime saved
 * while running and initial values.
 */
public class ExecutionImplTest {

    private final List<String> log = new ArrayList<>();

    private FlowBuilder fb;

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

    /**
     * The id joins the ids, e.g. "bd" for b to d.
     */
    private void link(String from, String to, Transition.Type type) {
        fb.transition(from + to, null, from, to, type);
    }

    private static String id(FlowRuntime runtime, String node) {
        return runtime.findExecution(runtime.getFlow().getNode(node)).get(0).getId();
    }

    @Test
    public void refusedCalls() {
        fb = FC.getFactory().newInstance("refused", "refused");
        // a1 is a child in a's block; b stays at top level.
        node("a", null).node("a1", "A1");
        node("b", null);
        // The flow declares no inputs, so running it with one argument is refused.
        IscBizException e = assertThrows(IscBizException.class, () -> fb.end().newInstance().execute(1));
        assertEquals("参数个数不匹配!", e.getMessage());
        RuntimeException r = assertThrows(RuntimeException.class,
                () -> link("a1", "b", Transition.Type.NORMAL));
        assertEquals("“A1(a1)”与b(b)不属于同一个节点块。", r.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void restoredJoin() {
        fb = FC.getFactory().newInstance("join", "join");
        node("a", null).andSplit();
        node("b", null);
        node("c", Callback.NOP);
        // d waits for both b and c; c waits for a signal.
        node("d", null).andMerge();
        link("a", "b", Transition.Type.NORMAL);
        link("a", "c", Transition.Type.NORMAL);
        link("b", "d", Transition.Type.NORMAL);
        link("c", "d", Transition.Type.NORMAL);
        Flow flow = fb.end();
        FlowRuntime runtime = flow.newInstance();
        runtime.execute();
        // Taken before the restore and still valid after it.
        String c = id(runtime, "c");
        // through JSON text, as a caller stores it
        runtime = flow.fromJson((Map<String, Object>) Json.toObject(Json.toString(runtime.toJson())));
        // The restored join must remember that b arrived, otherwise d would not run on c's signal.
        runtime.signal(c);
        assertEquals("[a, b, c, d]", log.toString());
        assertTrue(runtime.isClosed());
    }

    @Test
    public void savedWhileRunning() {
        fb = FC.getFactory().newInstance("saved", "saved");
        List<Map<String, Object>> docs = new ArrayList<>();
        fb.node("a", "a").biz(new Application() {
            public void compile(VariableScope scope) {
            }

            public void invoke(Execution e) {
                // Snapshot taken while a's app is running.
                docs.add(e.getRuntime().toJson());
            }
        });
        fb.end().newInstance().execute();
        // the running execution goes back to the main queue only
        assertEquals(1, ((List<?>) docs.get(0).get("execution-queue")).size());
        assertEquals(List.of(), docs.get(0).get("low-priority-queue"));
    }

    @Test
    public void anArrayInitialValueGivesAList() {
        fb = FC.getFactory().newInstance("init", "init");
        // An int array given as initial value is read back as a List.
        fb.variable("v", "list", "list", DataTypes.listType(DataTypes.INTEGER)).setInitValue(new int[] {1, 2});
        node("a", null);
        FlowRuntime runtime = fb.end().newInstance();
        runtime.execute();
        assertEquals(List.of(1, 2), runtime.get("list"));
    }
}
