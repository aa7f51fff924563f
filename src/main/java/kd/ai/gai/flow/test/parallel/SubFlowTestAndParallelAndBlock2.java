/*
 * Runs a single async branch that holds a multi-instance block over an integer list and prints
 * both lists at the end. A leads to B0, an async begin that passes list and list1 in and out. B0
 * leads to block B, which iterates list as e with both lists as inputs and list as output. Inside
 * the block, B1 sleeps, prints e and list1, and assigns list=[2,2,2]. B2 then doubles e. C is
 * marked only as an async end.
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

public class SubFlowTestAndParallelAndBlock2 {

    public static void main(String[] args) throws Exception {
        SubFlowTestAndParallelAndBlock2 test = new SubFlowTestAndParallelAndBlock2();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");
        builder.variable("v0", "list", "列表", DataTypes.listType(DataTypes.INTEGER));
        builder.addInput("list");
        builder.variable("v1", "list1", "列表", DataTypes.listType(DataTypes.INTEGER));
        builder.addInput("list1");
        builder.node("A", "start");

        NodeBuilder startNode = builder.node("B0", "startNode");
        startNode.asyncBegin(TaskExecutor.INSTANCE.get(),new String[]{"list","list1"},new String[]{"list","list1"});

        NodeBuilder node = builder.node("B", "block");

        // Unlike the blocks in SubFlowTestAndParallelAndBlock, this one names list and list1 as
        // inputs, so B1 can read list1 while iterating list.
        node.childrenMultiInstance("list", "e",new String[]{"list","list1"}, new String[]{"list"});
        // Each instance both reassigns the whole list and is followed by B2 doubling its own
        // element e, so the printed result depends on which of those writes is kept.
        node.node("B1", "B1").biz(new ScriptApplication("Sleep(1秒);println('e ='+ e + ' | list1=' + String.FormatJson(list1));list=[2,2,2]"));
        node.node("B2", "B2").biz(new ScriptApplication("e *= 2"));

        NodeBuilder endNode = builder.node("C", "end");
        endNode.asyncEnd();

        builder.transition("t1", null, "A", "B0", Transition.Type.NORMAL);
        builder.transition("t11", null, "B0", "B", Transition.Type.NORMAL);
        builder.transition("t2", null, "B", "C", Transition.Type.NORMAL);
        builder.transition("t3", null, "B1", "B2", Transition.Type.NORMAL);

        Flow flow = builder.end();
        FlowRuntime process = flow.newInstance();
        // list receives [1,2,3], giving three block instances, and list1 receives [11,22], which
        // is only printed.
        process.execute(D.asList(1,2,3), D.asList(11,22));

        System.out.println("list="+process.getRootExecution().get("list") + ", list1=" + process.getRootExecution().get("list1"));
    }

}
