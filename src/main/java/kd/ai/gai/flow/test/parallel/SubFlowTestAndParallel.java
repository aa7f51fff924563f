/*
 * Builds and runs a flow that starts two sub-flow calls on parallel branches and joins them. A
 * sets x to 0 and is marked as an AND split. B0 prints a start line, is marked as an async begin
 * passing x in and out, and is marked as a multi-choice node. From B0, t2 and t3 lead to B and B1.
 * Each calls its own sub-flow, which adds 3 or 6 to v and prints it. C prints x and is marked as
 * an async end and AND merge, and both branches lead into it.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.SubFlowLoader;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class SubFlowTestAndParallel {

    public static void main(String[] args) throws Exception {
        SubFlowTestAndParallel test = new SubFlowTestAndParallel();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");
        builder.variable("v0", "x", "var", DataTypes.INTEGER);

        NodeBuilder nodeA = builder.node("A", "start");
        nodeA
              .biz(
                      new ScriptApplication("x=0"));

        // The AND split sits on A, while the branching to B and B1 happens one step later at B0.
        nodeA.andSplit();


        NodeBuilder nodeBegin = builder.node("B0", "Begin");
        nodeBegin
                .biz(new ScriptApplication("println('async start...')"));
        // The async begin lists x both as its input and as its output, matching the x mapping used
        // by the two call nodes after it.
        nodeBegin
                .asyncBegin(TaskExecutor.INSTANCE.get(),new String[]{"x"},new String[]{"x"});
        // B0 has two outgoing transitions, t2 to B and t3 to B1, and this setting governs how they
        // are taken.
        nodeBegin.multiChoice();


        NodeBuilder nodeB = builder.node("B", "call");
        nodeB.call(
                       new SubFlowLoader() {
                           @Override
                           public Flow getFlow(Execution parent) {
                               // Both loaders build a sub-flow with the same id, variable and node
                               // names; only sub-2's script differs, with +3 here and +6 in B1's
                               // loader.
                               FlowBuilder builder = FC.getFactory()
                                                       .newInstance("sub", "SUBFLOW");
                               builder.variable("v0", "v", "var", DataTypes.INTEGER);
                               builder.addInput("v");
                               builder.addOutput("v");
                               builder.node("A", "sub-1");
                               // Starting from x=0 passed in as v, this script prints B v = 3. The
                               // loader for B1 prints B1 v = 6 from the same start.
                               builder.node("B", "sub-2")
                                      .biz(new ScriptApplication("v=v+3;println('B v = ' + v)"));
                               builder.transition("t1", null, "A", "B", Transition.Type.NORMAL);
                               return builder.end();
                           }
                       },
                       new String[] { "x" },// 传入子流程的当前流程变量
                       new String[] { "x" });  // 接收子流程出参的当前流程变量


        NodeBuilder nodeB1 = builder.node("B1", "call1");
        nodeB1
               .call(
                       new SubFlowLoader() {
                           @Override
                           public Flow getFlow(Execution parent) {
                               FlowBuilder builder = FC.getFactory()
                                                       .newInstance("sub", "SUBFLOW");
                               builder.variable("v0", "v", "var", DataTypes.INTEGER);
                               builder.addInput("v");
                               builder.addOutput("v");
                               builder.node("A", "sub-1");
                               builder.node("B", "sub-2")
                                      .biz(new ScriptApplication("v=v+6;println('B1 v = ' + v)"));
                               builder.transition("t1", null, "A", "B", Transition.Type.NORMAL);
                               return builder.end();
                           }
                       },
                       new String[] { "x" },// 传入子流程的当前流程变量
                       new String[] { "x" });  // 接收子流程出参的当前流程变量


        NodeBuilder nodeC = builder.node("C", "end");
        nodeC.biz(new ScriptApplication("println('x = '+x);println('async end')"));
        // C is both the async end and the AND merge that t4 from B and t5 from B1 lead into, and
        // it prints x once they join.
        nodeC.asyncEnd();
        nodeC.andMerge();


        builder.transition("t1", null, "A", "B0", Transition.Type.NORMAL);


        builder.transition("t2", null, "B0", "B", Transition.Type.NORMAL);
        builder.transition("t3", null, "B0", "B1", Transition.Type.NORMAL);


        builder.transition("t4", null, "B", "C", Transition.Type.NORMAL);
        builder.transition("t5", null, "B1", "C", Transition.Type.NORMAL);


        Flow flow = builder.end();
        System.out.println(flow.dumpDiagram());
        FlowRuntime process = flow.newInstance();
        process.execute();
    }
}
