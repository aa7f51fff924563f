/*
 * Builds a flow where a fans out with andSplit to b, c and bb, and all paths meet at e, which is
 * marked andMerge. b opens an async section on the executor from TaskExecutor.INSTANCE with v in
 * both arrays, and leads to b1 and b2, which rejoin at d, marked asyncEnd and smartMerge. bb opens
 * and closes its own async section with empty arrays. Every scripted node sleeps, increments v and
 * prints it, and the flow is run once after its diagram is printed.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class AndSplitTest3Parallel {
  public static void main(String[] args) throws Exception {
    AndSplitTest3Parallel test = new AndSplitTest3Parallel();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("test", "test");
    builder.variable("v", "v", "v", DataTypes.INTEGER);
    builder.node("a", "A").andSplit();

    NodeBuilder nodeB = builder.node("b", "B");
    nodeB.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B.v=' + v);"));
    // Both arrays list v, while bb below passes empty arrays instead.
    nodeB.asyncBegin(TaskExecutor.INSTANCE.get(), new String[]{"v"}, new String[]{"v"});

    NodeBuilder nodeB1 = builder.node("b1", "B1");
    nodeB1.biz(new ScriptApplication("v++;Sleep(1秒);print('----> i am B1.v=' + v);"));

    builder.node("b2", "B2").biz(new ScriptApplication("v++;Sleep(1秒);print('----> i am B2.v=' + v);"));
    builder.node("c", "C").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am C.v=' + v);"));

    NodeBuilder nodeD = builder.node("d", "D");
    nodeD.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am D.v=' + v);"));
    // d closes b's async section and is the target of both t5 from b1 and t6 from b2.
    nodeD.asyncEnd();
    nodeD.smartMerge();

    NodeBuilder nodeBB = builder.node("bb", "BB");
    nodeBB.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am BB.v=' + v);"));
    nodeBB.asyncBegin(TaskExecutor.INSTANCE.get(), new String[0], new String[0]);

    // bb is given both asyncBegin and asyncEnd on the same node.
    nodeBB.asyncEnd();

    NodeBuilder nodeE = builder.node("e", "E");
    nodeE.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am E.v=' + v);"));
    // e has three incoming transitions: t7 from d, t8 from c and t10 from bb. Along the longest
    // path, a→b→b1→d→e, four scripts each run Sleep(1秒). If each of b, b1, b2, c, d, bb and e runs
    // once, v is incremented seven times.
    nodeE.andMerge();


    builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);

    builder.transition("t2", "t", "b", "b1", Transition.Type.NORMAL);
    builder.transition("t3", "t", "b", "b2", Transition.Type.NORMAL);

    builder.transition("t4", "t", "a", "c", Transition.Type.NORMAL);


    builder.transition("t5", "t", "b1", "d", Transition.Type.NORMAL);
    builder.transition("t6", "t", "b2", "d", Transition.Type.NORMAL);

    builder.transition("t7", "t", "d", "e", Transition.Type.NORMAL);
    builder.transition("t8", "t", "c", "e", Transition.Type.NORMAL);

    builder.transition("t9", "t", "a", "bb", Transition.Type.NORMAL);
    builder.transition("t10", "t", "bb", "e", Transition.Type.NORMAL);


    Flow flow = builder.end();
    System.out.println(flow.dumpDiagram());
    FlowRuntime runtime = flow.newInstance();
    runtime.execute();
  }
}
