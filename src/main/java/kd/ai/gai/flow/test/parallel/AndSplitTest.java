/*
 * Builds a flow where a, marked andSplit, leads only to a1, and a1, marked multiChoice, leads to
 * b, c and d. Each of b, c and d sleeps, increments the shared integer v and prints it. Transition
 * t2 to c carries Condition.FALSE, while t11 and t3 have no condition. The diagram is printed
 * before a single execute.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.Condition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class AndSplitTest {
  public static void main(String[] args) throws Exception {
    AndSplitTest test = new AndSplitTest();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("test", "test");
    // v is INTEGER and is incremented by the scripts of b, c and d; the runtime is never given a
    // starting value for it.
    builder.variable("v", "v", "v", DataTypes.INTEGER);
    NodeBuilder nodeA = builder.node("a", "A");
    nodeA.andSplit();
    NodeBuilder nodeA1 = builder.node("a1", "A1");
    nodeA1.multiChoice();
    builder.node("b", "B").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am B.v=' + v);"));
    builder.node("c", "C").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am C.v=' + v);"));
    builder.node("d", "D").biz(new ScriptApplication("Sleep(1秒);v++;print('----> i am D.v=' + v);"));
    builder.transition("t1", "t", "a", "a1", Transition.Type.NORMAL);
    builder.transition("t11", "t", "a1", "b", Transition.Type.NORMAL);

    builder.transition("t2", "t", "a1", "c", Transition.Type.NORMAL).setCondition(Condition.FALSE);

    builder.transition("t3", "t", "a1", "d", Transition.Type.NORMAL);
    Flow flow = builder.end();
    // This test prints dumpDiagram, where the tests in the parent package print dumpMicroPrograms.
    System.out.println(flow.dumpDiagram());
    FlowRuntime runtime = flow.newInstance();
    runtime.execute();
  }
}
