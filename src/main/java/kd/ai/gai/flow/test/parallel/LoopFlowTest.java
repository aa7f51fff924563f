/*
 * Builds and runs a flow in which block node B, holding child nodes B1 and B2, is repeated through
 * a conditional back edge. A leads to BS, which sets the script variable i to 0 and is marked as
 * an AND split and async begin. BS, B and BN form group G, which declares i. BN increments i, t5
 * goes back to B while i<3, and t6 leads to C, which is marked as async end and AND merge. The
 * micro-program dump is printed before execute is called.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.GroupBuilder;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptCondition;

public class LoopFlowTest {

    public static void main(String[] args) throws Exception {
        LoopFlowTest test = new LoopFlowTest();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");

        builder.node("A", "start").biz(
                new ScriptApplication("print('----> execute node: A')"));


        NodeBuilder nodeBs = builder.node("BS", "init");  // 开始
        nodeBs.biz(new ScriptApplication("print('----> execute node: BI');i=0;"));
        nodeBs.andSplit();
        // Both variable-name arrays are empty, so no flow variables are named for this async
        // begin, unlike the sub-flow tests that list x or the two lists.
        nodeBs.asyncBegin(TaskExecutor.INSTANCE.get(), new String[0], new String[0]);  // ---------------------------- 1. 异步开启多实例任务


        NodeBuilder node = builder.node("B", "block");
        node.biz(new ScriptApplication("print('----> execute node: B');"));


        // B1 and B2 are created through node B rather than the flow builder, so they sit inside B;
        // t3 orders B1 before B2.
        node.node("B1", "B1").biz(new ScriptApplication("print('----> execute node: B1');"));
        node.node("B2", "B2").biz(new ScriptApplication("print('----> execute node: B2');"));


        NodeBuilder nodeBn = builder.node("BN", "next");  // 结束
        nodeBn.biz(new ScriptApplication("++i"));

        NodeBuilder nodeC = builder.node("C", "end");
        nodeC.asyncEnd();  // ----------------------------------- 2. 异步进行多实例任务汇聚
        nodeC.andMerge();

        GroupBuilder group = builder.group("G", "group");
        // Only BS, B and BN are members, so A and C stay outside the scope of group G.
        group.variable("v0", "i", "1", DataTypes.INTEGER);  //分组临时变量
        group.addMember("BS");
        group.addMember("B");
        group.addMember("BN");

        builder.transition("t1", null, "A", "BS", Transition.Type.NORMAL);

        builder.transition("t2", null, "BS", "B", Transition.Type.NORMAL);


        builder.transition("t3", null, "B1", "B2", Transition.Type.NORMAL);


        builder.transition("t4", null, "B", "BN", Transition.Type.NORMAL);
        // BS sets i to 0 and BN runs ++i before this condition is checked, so it sees i=1 and then
        // i=2, both true, and fails at i=3. This matches the banner's three passes through B.
        builder.transition("t5", null, "BN", "B", Transition.Type.NORMAL)
               .setCondition(new ScriptCondition("i<3"));
        builder.transition("t6", null, "BN", "C", Transition.Type.NORMAL);


        // end() produces the Flow and the runtime is created from it, so every node, group and
        // transition must be registered before this call.
        Flow flow = builder.end();
        FlowRuntime process = flow.newInstance();

        System.out.println(flow.dumpMicroPrograms());

        System.out.println("==============block循环3次================");
        process.execute();

    }


}
