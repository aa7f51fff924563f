/*
 * Checks async regions in the flow engine. A node marked asyncBegin runs the nodes up to its
 * asyncEnd on the shared task pool with the listed input variables, and only the listed outputs
 * are copied back to the main runtime. The tests show branches overlapping in time and the checks
 * that refuse a region that is not closed or is nested. They also cover a failed branch saved and
 * resumed with the main runtime, an error transition taking over, and array regions that run one
 * branch per list element. The app helper makes branch work slow or failing on demand through the
 * shared failures counter.
 */
package kd.ai.gai.flow.flow.core.i.c.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.flow.core.AsyncThreadsFailedException;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.VariableMapping;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

/**
 * Async regions: branches on the task pool, outputs handed back, the closure checks,
 * failed branches and what follows them.
 */
public class AsyncRegionTest {

    /**
     * One pool instance serves every region in these tests.
     */
    private static final TaskExecutor POOL = TaskExecutor.INSTANCE.get();

    /**
     * Each test assigns a new builder before it uses the helpers below, all of which add to it.
     */
    private FlowBuilder fb;

    /**
     * Volatile because the test thread sets it while pool threads read and decrement it in invoke;
     * it starts at 0, so no branch fails unless a test raises it.
     */
    private volatile int failures;

    /**
     * Sleeps, fails while failures last, then runs the script.
     */
    private Application app(long sleep, String script) {
        ScriptApplication s = new ScriptApplication(script);
        return new Application() {
            public void compile(VariableScope scope) {
                // Compiling passes straight through to the script application.
                s.compile(scope);
            }

            public void invoke(Execution e) {
                // The sleep comes before the failure check, so a failing branch also takes its
                // full time.
                D.sleep(sleep);
                // Post-decrement: with failures at 1, the first invoke sees 1, fails and leaves 0,
                // so the next invoke runs the script.
                if (failures-- > 0) {
                    throw new IscBizException("failed");
                }
                s.invoke(e);
            }
        };
    }

    private void variables(String... names) {
        for (String n : names) {
            // The name is passed for all three text arguments, and each variable holds an integer.
            fb.variable(n, n, n, DataTypes.INTEGER);
        }
    }

    private void link(String from, String to, Transition.Type type) {
        // The transition id is the two node ids joined; A and B give AB.
        fb.transition(from + to, null, from, to, type);
    }

    private void link(String... ids) {
        // Links consecutive ids in order, so link(A, B0, B1) adds AB0 and B0B1.
        for (int i = 1; i < ids.length; i++) {
            link(ids[i - 1], ids[i], Transition.Type.NORMAL);
        }
    }

    @Test
    public void branchesRunInParallelAndHandBackOnlyTheirOutputs() {
        // a two-node region and two one-node regions after a split, each sleeping 400 ms
        fb = FC.getFactory().newInstance("parallel", "parallel");
        // x is set inside B0's region but is not one of its outputs.
        variables("a", "b", "c", "d", "x");
        fb.node("A", "A").andSplit();
        // B0 starts a region that reads a and hands back b, and B1 below ends it, so the region
        // runs B0 then B1.
        fb.node("B0", "B0").asyncBegin(POOL, new String[] {"a"}, new String[] {"b"});
        NodeBuilder b1 = fb.node("B1", "B1");
        b1.biz(app(400, "b = a + 1; x = 9"));
        b1.asyncEnd();
        for (String n : new String[] {"C", "D"}) {
            NodeBuilder r = fb.node(n, n);
            // With a at 5, C computes c = 5 + 2 = 7 and D computes d = 5 + 3 = 8.
            r.biz(app(400, n.toLowerCase() + " = a + " + (n.equals("C") ? 2 : 3)));
            // Here one node both begins and ends its own region.
            r.asyncBegin(POOL, new String[] {"a"}, new String[] {n.toLowerCase()});
            r.asyncEnd();
            link("A", n);
        }
        link("A", "B0", "B1");
        FlowRuntime runtime = fb.end().newInstance();
        runtime.set("a", 5);
        long start = System.currentTimeMillis();
        runtime.execute();
        long elapsed = System.currentTimeMillis() - start;
        // Three regions sleep 400 ms each, so run one after another they would take at least 1200
        // ms; under 1100 ms shows they overlapped.
        assertTrue(elapsed < 1100, "elapsed " + elapsed);
        // b = 5 + 1 = 6, with c and d as above.
        assertEquals("6 7 8", runtime.get("b") + " " + runtime.get("c") + " " + runtime.get("d"));
        // x is not an output of B0's region
        assertNull(runtime.get("x"));
        assertTrue(runtime.isClosed());
    }

    @Test
    public void regionsThatAreNotClosedAreRefused() {
        // the end leads back into the region (as parallel.LoopFlowTest2)
        fb = FC.getFactory().newInstance("loop", "loop");
        fb.node("B", "B").asyncBegin(POOL, new String[0], new String[0]);
        fb.node("B1", "B1");
        fb.node("BN", "BN").asyncEnd();
        // Adds BB1, B1BN and BNB1, the last leading from the end back into the region.
        link("B", "B1", "BN", "B1");
        // The message names the end node BN and the target B1, each given as id with its name in
        // parentheses.
        assertEquals("异步分支终点“BN(BN)”不允许转移到“B1(B1)”。",
                assertThrows(IscBizException.class, fb::end).getMessage());

        fb = FC.getFactory().newInstance("nested", "nested");
        NodeBuilder b = fb.node("B", "B");
        // B is a one-node region, and its child B1 starts another region inside it, which end
        // refuses.
        b.asyncBegin(POOL, new String[0], new String[0]);
        b.asyncEnd();
        b.node("B1", "B1").asyncBegin(POOL, new String[0], new String[0]);
        assertEquals("节点“B1(B1)”与其上级节点“B(B)”都启用了异步分支特性。",
                assertThrows(IscBizException.class, fb::end).getMessage());

        fb = FC.getFactory().newInstance("open", "open");
        // This region has no asyncEnd at all.
        fb.node("B", "B").asyncBegin(POOL, new String[0], new String[0]);
        fb.node("C", "C");
        link("B", "C");
        assertEquals("没有定义异步分支终点，或从异步分支起点“B(B)”无法到达标记的异步分支终点。",
                assertThrows(IscBizException.class, fb::end).getMessage());

        // a branch that leaves the region without reaching its end
        fb = FC.getFactory().newInstance("leak", "leak");
        NodeBuilder s = fb.node("B", "B");
        s.asyncBegin(POOL, new String[0], new String[0]);
        // The split sends one path to C, the region's end, and one to D, which lies outside it.
        s.andSplit();
        fb.node("C", "C").asyncEnd();
        fb.node("D", "D");
        link("B", "C");
        link("B", "D");
        assertEquals("从异步分支起点“B(B)”到终点“C(C)”的路径不是封闭的。",
                assertThrows(IscBizException.class, fb::end).getMessage());
    }

    @Test
    public void aFailedBranchIsSavedWithTheMainRuntime() {
        fb = FC.getFactory().newInstance("failed", "failed");
        variables("a", "c", "d");
        // C0 starts the region with a in and c out, C1 ends it, and D after the region computes
        // from c.
        fb.node("C0", "C0").asyncBegin(POOL, new String[] {"a"}, new String[] {"c"});
        NodeBuilder c1 = fb.node("C1", "C1");
        c1.biz(app(0, "c = a + 2"));
        c1.asyncEnd();
        fb.node("D", "D").biz(new ScriptApplication("d = c * 10"));
        link("C0", "C1", "D");
        Flow flow = fb.end();

        FlowRuntime runtime = flow.newInstance();
        runtime.set("a", 5);
        // The first branch run fails once; the resume below runs it again with failures back at 0.
        failures = 1;
        // The branch's failure reaches the caller of execute.
        assertThrows(IscBizException.class, runtime::execute);
        // the async runtime is saved with the main one and resumed from there
        runtime = flow.fromJson(runtime.toJson());
        runtime.resume();
        assertTrue(runtime.isClosed());
        // The rerun branch gives c = 5 + 2 = 7, so d = 7 * 10 = 70.
        assertEquals(70, runtime.get("d"));
    }

    @Test
    public void anErrorTransitionTakesOverFromAFailedBranch() {
        // as AsyncTest2: B always fails and its error transition leads to E
        fb = FC.getFactory().newInstance("error", "error");
        variables("a", "b", "c", "d");
        fb.node("A", "A").andSplit();
        NodeBuilder b = fb.node("B", "B");
        b.asyncBegin(POOL, new String[] {"a"}, new String[] {"b"});
        b.asyncEnd();
        // With failures at 1, the branch fails before its script runs, so b is never set.
        b.biz(app(0, "b = 1"));
        fb.node("C", "C").biz(new ScriptApplication("d = a * 2"));
        // D is where the paths through B and C meet.
        fb.node("D", "D").smartMerge();
        fb.node("E", "E").biz(new ScriptApplication("c = a + 1"));
        link("A", "B", "D");
        link("A", "C", "D");
        // An ERROR-type transition from B to E.
        link("B", "E", Transition.Type.ERROR);
        FlowRuntime runtime = fb.end().newInstance();
        runtime.set("a", 5);
        failures = 1;
        runtime.execute();
        assertTrue(runtime.isClosed());
        // b stays null, E sets c = 5 + 1 = 6, and C sets d = 5 * 2 = 10.
        assertEquals("null 6 10", runtime.get("b") + " " + runtime.get("c") + " " + runtime.get("d"));
    }

    @Test
    public void arraySplitsAndTheirErrors() {
        // one branch per element; two threads take the queue path
        fb = FC.getFactory().newInstance("array", "array");
        fb.variable("xs", "xs", "xs", DataTypes.listType(DataTypes.INTEGER));
        fb.variable("ys", "ys", "ys", DataTypes.listType(DataTypes.INTEGER));
        variables("x", "y", "k");
        NodeBuilder n = fb.node("A", "A");
        // Each element of xs becomes x in its own branch with k as input, and each branch's y goes
        // into ys at that element's position; the last argument, 2, is the thread count.
        n.asyncBegin(POOL, new VariableMapping("xs", "x"), new String[] {"k"}, new VariableMapping("ys", "y"), 2);
        // The script throws only for the element 3.
        n.biz(new ScriptApplication("if (x == 3) { throw 'X3'; } y = x * k"));
        n.asyncEnd();
        Flow flow = fb.end();
        FlowRuntime runtime = flow.newInstance();
        runtime.set("xs", D.asList(1, 2, 4, 5));
        runtime.set("k", 10);
        runtime.execute();
        // Each y is x * 10, in the order of xs.
        assertEquals(List.of(10, 20, 40, 50), runtime.get("ys"));

        // every failed branch is suppressed in one exception; the other outputs stay
        FlowRuntime failed = flow.newInstance();
        failed.set("xs", D.asList(1, 3, 4));
        failed.set("k", 10);
        AsyncThreadsFailedException e = assertThrows(AsyncThreadsFailedException.class, failed::execute);
        // The thrown text X3 is the message of the first suppressed failure.
        assertEquals("X3", e.getSuppressed()[0].getMessage());
        // The failed element's slot in ys is null, while the others keep 1 * 10 and 4 * 10.
        assertEquals(D.asList(10, null, 40), failed.get("ys"));

        // a branch may not pause
        fb = FC.getFactory().newInstance("pause", "pause");
        NodeBuilder p = fb.node("P", "P");
        p.asyncBegin(POOL, new String[0], new String[0]);
        // Callback.NOP makes P pause after its application starts, which a branch may not do; the
        // check fires at execute, not at end.
        p.biz(Application.NOP, Callback.NOP);
        p.asyncEnd();
        assertEquals("异步分支中节点不允许包含暂停环节，比如：错误时自动重试、人工任务、时间等待等。",
                assertThrows(IscBizException.class, fb.end().newInstance()::execute).getMessage());
    }
}
