/*
 * A variant of AndSplitTest3Parallel in which a is a plain node with three outgoing transitions
 * (to b, c and bb) and no andSplit. b is both andSplit and asyncBegin and fans out three ways, to
 * b1, b2 and b3, which meet at d. c and bb each open and close an async section on their own node
 * with empty arrays, and e, marked andMerge, receives d, c and bb. Every scripted node sleeps,
 * increments v and prints it; t1 from a to b is added last, and the flow is run once after its
 * diagram is printed.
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

public class AndSplitTest3ParallelSub {
  public static void main(String[] args) throws Exception {
    AndSplitTest3ParallelSub test = new AndSplitTest3ParallelSub();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("test", "test");
    builder.variable("v", "v", "v", DataTypes.INTEGER);
    // a has no biz script and no split mode set, yet t4, t9 and t1 all leave from it.
    builder.node("a", "A");

    NodeBuilder nodeB = builder.node("b", "B");
    nodeB.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B.v=' + v);"));
    nodeB.andSplit();
    // b combines andSplit with an asyncBegin that lists v in both arrays, and its transitions t2,
    // t3 and t33 lead to b1, b2 and b3.
    nodeB.asyncBegin(TaskExecutor.INSTANCE.get(), new String[]{"v"}, new String[]{"v"});

    builder.node("b1", "B1").biz(new ScriptApplication("v++;Sleep(1秒);print('----> i am B1.v=' + v);"));

    NodeBuilder nodeB2 = builder.node("b2", "B2");
    nodeB2.biz(new ScriptApplication("v++;Sleep(1秒);print('----> i am B2.v=' + v);"));

    NodeBuilder nodeB3 = builder.node("b3", "B3");
    nodeB3.biz(new ScriptApplication("v++;Sleep(1秒);print('----> i am B3.v=' + v);"));


    NodeBuilder nodeC = builder.node("c", "C");
    nodeC.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am C.v=' + v);"));
    nodeC.asyncBegin(TaskExecutor.INSTANCE.get(), new String[0], new String[0]);
    // Like bb below, c gets asyncBegin and asyncEnd on the same node with empty arrays.
    nodeC.asyncEnd();


    NodeBuilder nodeD = builder.node("d", "D");
    nodeD.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am D.v=' + v);"));
    // d ends b's async section and is the target of t5, t6 and t63 from b1, b2 and b3.
    nodeD.asyncEnd();
    nodeD.smartMerge();


    NodeBuilder nodeBB = builder.node("bb", "BB");
    nodeBB.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am BB.v=' + v);"));
    nodeBB.asyncBegin(TaskExecutor.INSTANCE.get(), new String[0], new String[0]);
    nodeBB.asyncEnd();

    NodeBuilder nodeE = builder.node("e", "E");
    nodeE.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am E.v=' + v);"));
    // e is the target of t7 from d, t8 from c and t10 from bb. If each scripted node runs once, v
    // is incremented eight times in all (b, b1, b2, b3, c, d, bb, e), and the longest path,
    // a→b→b3→d→e, holds four Sleep(1秒) calls.
    nodeE.andMerge();


    builder.transition("t2", "t", "b", "b1", Transition.Type.NORMAL);
    builder.transition("t3", "t", "b", "b2", Transition.Type.NORMAL);
    builder.transition("t33", "t", "b", "b3", Transition.Type.NORMAL);

    builder.transition("t4", "t", "a", "c", Transition.Type.NORMAL);

    builder.transition("t5", "t", "b1", "d", Transition.Type.NORMAL);
    builder.transition("t6", "t", "b2", "d", Transition.Type.NORMAL);
    builder.transition("t63", "t", "b3", "d", Transition.Type.NORMAL);

    builder.transition("t7", "t", "d", "e", Transition.Type.NORMAL);
    builder.transition("t8", "t", "c", "e", Transition.Type.NORMAL);

    builder.transition("t9", "t", "a", "bb", Transition.Type.NORMAL);
    builder.transition("t10", "t", "bb", "e", Transition.Type.NORMAL);

    // t1 is the only transition into b; it is registered after every other transition, and all of
    // them exist before end() builds the flow.
    builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);

    Flow flow = builder.end();
    System.out.println(flow.dumpDiagram());
    FlowRuntime runtime = flow.newInstance();
    runtime.execute();
  }
}
