/*
 * Builds and runs the same looping block flow as LoopFlowTest, with i set to 0 in BS, incremented
 * in BN, and t5 returning to B while i<3. It differs in two settings. Block node B is also marked
 * as an AND split over its children B1 and B2. The async end is set on BN, inside group G, instead
 * of on C, which keeps only the AND merge. The micro-program dump is printed before execute, so
 * the two variants can be compared.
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

public class LoopFlowTest2 {

    public static void main(String[] args) throws Exception {
        LoopFlowTest2 test = new LoopFlowTest2();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");

        builder.node("A", "start").biz(
                new ScriptApplication("print('----> execute node: A')"));


        NodeBuilder nodeBs = builder.node("BS", "init");  // 开始
        nodeBs.biz(new ScriptApplication("print('----> execute node: BI');i=0;"));
        nodeBs.andSplit();
        nodeBs.asyncBegin(TaskExecutor.INSTANCE.get(), new String[0], new String[0]);


        NodeBuilder node = builder.node("B", "block");
        node.biz(new ScriptApplication("print('----> execute node: B');"));
        // Only this variant marks B as an AND split, so B's children B1 and B2 hang off a split
        // node, with t3 still linking B1 to B2.
        node.andSplit();


        NodeBuilder nodeB1 = node.node("B1", "B1");
        nodeB1.biz(new ScriptApplication("print('----> execute node: B1');"));

        NodeBuilder nodeB2 = node.node("B2", "B2");
        nodeB2.biz(new ScriptApplication("print('----> execute node: B2');"));

        NodeBuilder nodeBn = builder.node("BN", "next");  // 结束
        nodeBn.biz(new ScriptApplication("++i"));

        NodeBuilder nodeC = builder.node("C", "end");
        // The async end is attached to nodeBn, a member of group G, rather than to nodeC, so the
        // async begin on BS and this end both fall inside the group.
        nodeBn.asyncEnd();
        nodeC.andMerge();

        GroupBuilder group = builder.group("G", "group");
        group.variable("v0", "i", "1", DataTypes.INTEGER);  //分组临时变量
        group.addMember("BS");
        group.addMember("B");
        group.addMember("BN");

        builder.transition("t1", null, "A", "BS", Transition.Type.NORMAL);

        builder.transition("t2", null, "BS", "B", Transition.Type.NORMAL);


        builder.transition("t3", null, "B1", "B2", Transition.Type.NORMAL);


        builder.transition("t4", null, "B", "BN", Transition.Type.NORMAL);
        builder.transition("t5", null, "BN", "B", Transition.Type.NORMAL)
               .setCondition(new ScriptCondition("i<3"));
        // t6 carries no condition, while t5 to B is guarded by i<3; BN therefore has one
        // conditional and one unconditional way out.
        builder.transition("t6", null, "BN", "C", Transition.Type.NORMAL);


        Flow flow = builder.end();
        FlowRuntime process = flow.newInstance();

        System.out.println(flow.dumpMicroPrograms());

        System.out.println("==============block循环3次================");
        process.execute();

    }


}
