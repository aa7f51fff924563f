/*
 * Builds a three-node flow in which a leads to b and c, attaches SynchronizerDemo to the flow and
 * to each node, and runs it with the DEBUG profile. After the run it keeps the last execution's
 * id, serializes the runtime to a map with toJson, rebuilds a runtime from that map with fromJson,
 * and signals the saved id on the rebuilt runtime. SynchronizerDemo's console lines trace each
 * lifecycle step.
 */
package kd.ai.gai.flow.test;

import java.util.Map;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Profile;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.Condition;

public class SimpleFlowTest {
  public static void main(String[] args) throws Exception {
    SimpleFlowTest test = new SimpleFlowTest();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("test", "test");
    builder.variable("v", "V", "V", DataTypes.STRING);
    builder.setSynchronizer(SynchronizerDemo.INS);
    NodeBuilder node = builder.node("a", "A");
    // Node a gets the no-op application and callback, plus a child node "sub" added through
    // node.node; sub has no transitions.
    node.biz(Application.NOP, Callback.NOP);
    node.setSynchronizer(SynchronizerDemo.INS);
    node.node("sub", "sub");
    node = builder.node("b", "B");
    node.setSynchronizer(SynchronizerDemo.INS);
    node = builder.node("c", "C");
    node.setSynchronizer(SynchronizerDemo.INS);
    builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);
    // t2 carries Condition.TRUE, while t1 has no condition set.
    builder.transition("t2", "t", "a", "c", Transition.Type.NORMAL).setCondition(Condition.TRUE);
    Flow flow = builder.end();
    System.out.println(flow.dumpMicroPrograms());
    FlowRuntime runtime = flow.newInstance();
    runtime.setProfile(Profile.DEBUG);
    runtime.execute();
    // last is read from the original runtime; only the toJson map reaches fromJson, so this id is
    // what links the later signal back to that run.
    String last = runtime.getLastExecution().getId();
    Map<String, Object> doc = runtime.toJson();
    runtime = flow.fromJson(doc);
    runtime.signal(last);
  }
}
