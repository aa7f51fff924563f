/*
 * Has the same three-way shape as AndSplitTest but without the intermediate node: a itself is
 * marked multiChoice and has unconditioned transitions t1, t2 and t3 to b, c and d. Each target
 * sleeps, increments v and prints it, and the flow is run once after its diagram is printed.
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

public class AndSplitTest1226 {
  public static void main(String[] args) throws Exception {
    AndSplitTest1226 test = new AndSplitTest1226();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("test", "test");
    // All three scripts share v, so if each runs once, v ends three above its starting value.
    builder.variable("v", "v", "v", DataTypes.INTEGER);
    NodeBuilder nodeA = builder.node("a", "A");
    nodeA.multiChoice();
    // b, c and d have no outgoing transitions, so each is a leaf of the graph.
    builder.node("b", "B").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B.v=' + v);"));
    builder.node("c", "C").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am C.v=' + v);"));
    builder.node("d", "D").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am D.v=' + v);"));
    builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);
    builder.transition("t2", "t", "a", "c", Transition.Type.NORMAL);
    builder.transition("t3", "t", "a", "d", Transition.Type.NORMAL);

    Flow flow = builder.end();
    System.out.println(flow.dumpDiagram());


    FlowRuntime runtime = flow.newInstance();
    runtime.execute();
  }
}
