/*
 * Uses the same inputs and scripts as SubFlowTestAndParallelAndBlock2, but puts the async begin
 * and end inside the multi-instance block rather than around it. The top-level path is A to block
 * B to C. Block B iterates list as e with both lists as inputs and list as output. Its children
 * run B0, an async begin passing both lists in and out, then B1, B2 and B9, an async end. After
 * execute, both lists are read back from the root execution.
 */
package kd.ai.gai.flow.test.parallel;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class SubFlowTestAndParallelAndBlock3_bc {

    public static void main(String[] args) throws Exception {
        SubFlowTestAndParallelAndBlock3_bc test = new SubFlowTestAndParallelAndBlock3_bc();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");
        builder.variable("v0", "list", "列表", DataTypes.listType(DataTypes.INTEGER));
        builder.addInput("list");
        builder.variable("v1", "list1", "列表", DataTypes.listType(DataTypes.INTEGER));
        builder.addInput("list1");
        builder.node("A", "start");

        NodeBuilder node = builder.node("B", "block");
        node.childrenMultiInstance("list", "e",new String[]{"list","list1"}, new String[]{"list"});

        // startNode is created through the block node, so each instance of B has its own async
        // begin rather than one shared begin before the block.
        NodeBuilder startNode = node.node("B0", "startNode");
        startNode.asyncBegin(TaskExecutor.INSTANCE.get(),new String[]{"list","list1"},new String[]{"list","list1"});

        node.node("B1", "B1").biz(new ScriptApplication("Sleep(1秒);println('e ='+ e + ' | list1=' + String.FormatJson(list1));list=[2,2,2]"));
        node.node("B2", "B2").biz(new ScriptApplication("e *= 2"));


        // B9 closes the async section inside the block; C outside the block has no async or merge
        // setting.
        NodeBuilder endNode = node.node("B9", "endNode");
        endNode.asyncEnd();

        builder.node("C", "end");

        builder.transition("t1", null, "A", "B", Transition.Type.NORMAL);
        builder.transition("t2", null, "B", "C", Transition.Type.NORMAL);
        // t3, t4 and t5 chain the block's children as B0, B1, B2 and B9, while t1 and t2 connect
        // only top-level nodes.
        builder.transition("t3", null, "B0", "B1", Transition.Type.NORMAL);
        builder.transition("t4", null, "B1", "B2", Transition.Type.NORMAL);
        builder.transition("t5", null, "B2", "B9", Transition.Type.NORMAL);

        Flow flow = builder.end();
        FlowRuntime process = flow.newInstance();
        // With list [1,2,3], block B runs three instances, each entering and leaving its own async
        // section.
        process.execute(D.asList(1,2,3), D.asList(11,22));

        System.out.println("list="+process.getRootExecution().get("list") + ", list1=" + process.getRootExecution().get("list1"));
    }

}
