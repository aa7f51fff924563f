/*
 * Builds and runs a flow that sends two integer lists down parallel async branches, each of which
 * iterates over one list in a multi-instance block. A is an AND split and B0 a multi-choice node
 * leading to BEG1 and BEG2. Each of those is an async begin that takes both lists in. BEG1 leads
 * to block B over list and BEG2 to block BB over list1. In each block, one child prints the
 * element e and the next doubles it. C and C1 are async ends with AND merges, both lead to D, and
 * the final lists are printed from the root execution.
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

public class SubFlowTestAndParallelAndBlock {

    public static void main(String[] args) throws Exception {
        SubFlowTestAndParallelAndBlock test = new SubFlowTestAndParallelAndBlock();
        test.test0();
    }

    public void test0() throws Exception {

        FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");
        builder.variable("v0", "list", "列表", DataTypes.listType(
                DataTypes.INTEGER));
        builder.variable("v1", "list1", "列表", DataTypes.listType(
                DataTypes.INTEGER));
        // execute later receives two lists, [1,2] and [3,4], matching these two inputs.
        builder.addInput("list");
        builder.addInput("list1");
        
        NodeBuilder nodeStart = builder.node("A", "start");


        nodeStart.andSplit();


        NodeBuilder nodeBegin = builder.node("B0", "Begin");
        nodeBegin
                .biz(new ScriptApplication("println('nodeBegin async start...')"));
        // B0 has two outgoing transitions, tbeg1 and tbeg2, so this setting decides how the two
        // async branches are entered.
        nodeBegin.multiChoice();



        NodeBuilder nodeBegin1 = builder.node("BEG1", "Begin1");
        nodeBegin1
                .biz(new ScriptApplication("println('nodeBegin1 async start...')"));
        // Both branches take list and list1 in, but each hands back only the list its block
        // iterates over.
        nodeBegin1
                .asyncBegin(TaskExecutor.INSTANCE.get(),
                             new String[]{"list","list1"},
                             new String[]{"list"});


        NodeBuilder nodeBegin2 = builder.node("BEG2", "Begin2");
        nodeBegin2
                .biz(new ScriptApplication("println('nodeBegin2 async start...')"));
        nodeBegin2
                 .asyncBegin(TaskExecutor.INSTANCE.get(),
                             new String[]{"list","list1"},
                             new String[]{"list1"});


        NodeBuilder node = builder.node("B", "block");
        // Iterates over list, with each element exposed as e. No variables are passed in and list
        // is the output.
        node.childrenMultiInstance("list", "e", new String[0],new String[]{"list"});

        node.node("B1", "B1").biz(new ScriptApplication("println('e ='+ e)"));
        // With t5 running B1 before B2, each element is printed first and then doubled, so the
        // elements 1 and 2 become 2 and 4 within their instances.
        node.node("B2", "B2").biz(new ScriptApplication("e *= 2"));



        NodeBuilder nodeBlock1 = builder.node("BB", "block1");

        // Same pattern as block B, but over list1 with its own e; its elements 3 and 4 become 6
        // and 8.
        nodeBlock1.childrenMultiInstance("list1", "e", new String[0],new String[]{"list1"});

        nodeBlock1.node("BB1", "BB1").biz(new ScriptApplication("println('e ='+ e)"));
        nodeBlock1.node("BB2", "BB2").biz(new ScriptApplication("e *= 2"));


        NodeBuilder nodeEnd = builder.node("C", "end");
        nodeEnd.biz(new ScriptApplication("println('list=' + list);println('list1=' + list1)"));
        // Each branch has its own async end and merge, C for block B and C1 for block BB, and both
        // print the two lists before t4 and t41 reach D.
        nodeEnd.asyncEnd();
        nodeEnd.andMerge();

        NodeBuilder nodeEnd1 = builder.node("C1", "end1");
        nodeEnd1.biz(new ScriptApplication("println('list=' + list);println('list1=' + list1)"));
        nodeEnd1.asyncEnd();
        nodeEnd1.andMerge();

        NodeBuilder nodeOver = builder.node("D", "over");
        nodeOver.biz(new ScriptApplication("println('list=' + list);println('list1=' + list1)"));

        builder.transition("t1", null, "A", "B0", Transition.Type.NORMAL);


        builder.transition("tbeg1", null, "B0", "BEG1", Transition.Type.NORMAL);
        builder.transition("tbeg2", null, "B0", "BEG2", Transition.Type.NORMAL);

        builder.transition("tb", null, "BEG1", "B", Transition.Type.NORMAL);
        builder.transition("tbb", null, "BEG2", "BB", Transition.Type.NORMAL);

        builder.transition("t3", null, "B", "C", Transition.Type.NORMAL);
        builder.transition("t31", null, "BB", "C1", Transition.Type.NORMAL);

        builder.transition("t4", null, "C", "D", Transition.Type.NORMAL);
        builder.transition("t41", null, "C1", "D", Transition.Type.NORMAL);

        builder.transition("t5", null, "B1", "B2", Transition.Type.NORMAL);
        // These transitions connect children inside the blocks, so they only order BB1 before BB2
        // and B1 before B2 within each instance.
        builder.transition("t51", null, "BB1", "BB2", Transition.Type.NORMAL);

        Flow flow = builder.end();
        System.out.println(flow.dumpDiagram());
        FlowRuntime process = flow.newInstance();
        process.execute(D.asList(1,2),D.asList(3,4));

        // The lists are read from the root execution after execute has returned, which shows what
        // the branches wrote back.
        System.out.println("list="+process.getRootExecution().get("list"));
        System.out.println("list1="+process.getRootExecution().get("list1"));
    }
}
