/*
 * Builds nested forks: a, marked andSplit, leads to b and c, and b, also marked andSplit, runs its
 * own script and leads to b1 and b2. All four scripted nodes sleep, increment v and print it. No
 * branch is joined again, and the flow is run once after its diagram is printed.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class AndSplitTest2 {
  public static void main(String[] args) throws Exception {
    AndSplitTest2 test = new AndSplitTest2();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("test", "test");
    builder.variable("v", "v", "v", DataTypes.INTEGER);
    builder.node("a", "A").andSplit();
    NodeBuilder nodeB = builder.node("b", "B");
    nodeB.biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B.v=' + v);"));
    // b carries both a biz script and andSplit, so it does work of its own and also fans out over
    // t2 and t3.
    nodeB.andSplit();
    builder.node("b1", "B1").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B1.v=' + v);"));
    builder.node("b2", "B2").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B2.v=' + v);"));
    builder.node("c", "C").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am C.v=' + v);"));
    builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);

    builder.transition("t2", "t", "b", "b1", Transition.Type.NORMAL);
    builder.transition("t3", "t", "b", "b2", Transition.Type.NORMAL);
    // t4 is added after b's transitions, but both of a's outgoing transitions, t1 and t4, exist
    // before end() is called.
    builder.transition("t4", "t", "a", "c", Transition.Type.NORMAL);

    Flow flow = builder.end();
    System.out.println(flow.dumpDiagram());
    FlowRuntime runtime = flow.newInstance();
    runtime.execute();
  }
}
