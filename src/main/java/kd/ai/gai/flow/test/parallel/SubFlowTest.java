/*
 * Builds and runs a flow whose middle node calls a sub-flow, then prints the returned value. Node
 * A sets the integer variable x to 0. Node B calls a sub-flow built by a SubFlowLoader, mapping x
 * to the sub-flow's input v and reading the output v back into x. The sub-flow runs sub-1 and then
 * sub-2, which adds 3 to v. C prints x, so one run is expected to print x = 3.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.SubFlowLoader;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class SubFlowTest {

    public static void main(String[] args) throws Exception {
        SubFlowTest test = new SubFlowTest();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");
        builder.variable("v0", "x", "var", DataTypes.INTEGER);

        builder.node("A", "start").biz(
                new ScriptApplication("x=0"));

        builder.node("B", "call")
               .call(
                       new SubFlowLoader() {
                           @Override
                           public Flow getFlow(Execution parent) {
                               FlowBuilder builder = FC.getFactory()
                                                       .newInstance("sub", "SUBFLOW");
                               builder.variable("v0", "v", "var", DataTypes.INTEGER);
                               // v is registered both as input and as output, so the value passed
                               // in from x is the one that is modified and handed back.
                               builder.addInput("v");
                               builder.addOutput("v");
                               builder.node("A", "sub-1");
                               builder.node("B", "sub-2")
                                      .biz(new ScriptApplication("v=v+3"));
                               builder.transition("t1", null, "A", "B", Transition.Type.NORMAL);
                               return builder.end();
                           }
                       },
                       new String[] { "x" },// 传入子流程的当前流程变量
                       new String[] { "x" });  // 接收子流程出参的当前流程变量

        builder.node("C", "end").biz(
                new ScriptApplication("println('x = '+x)"));


        builder.transition("t1", null, "A", "B", Transition.Type.NORMAL);
        builder.transition("t2", null, "B", "C", Transition.Type.NORMAL);

        Flow flow = builder.end();
        // The diagram is dumped from the finished definition before any runtime exists.
        System.out.println(flow.dumpDiagram());
        FlowRuntime process = flow.newInstance();
        process.execute();
    }
}
