/*
 * Builds a flow A→BS→B→BN→C in which BN can jump back to B, then runs it once. BS sets i to 0 and
 * BN increments it. B is a block holding nodes B1 to B5. BS, B and BN are members of group G,
 * which declares an integer variable with i as its second argument. The back transition t5 carries
 * the script condition i<3, while t6 to C has no condition.
 */
package kd.ai.gai.flow.test;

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
	
	/**
	 * 通过group和block方式实现变量i从0循环自增1，直到值为3时，循环停止，并退出流程
	 */
	public void test0()  throws Exception{
		FlowBuilder builder = FC.getFactory().newInstance("id", "BLOCK");
		
		builder.node("A", "start").biz(new PrintApplication("A"));
		builder.node("BS","init").biz(new ScriptApplication("i=0"));
		
		NodeBuilder node = builder.node("B", "block");
		node.biz( new PrintApplication("B"));
		
		node.node("B1","B1").biz(new PrintApplication("B1"));
		node.node("B2","B2").biz(new PrintApplication("B2"));
		node.node("B3","B3").biz(new PrintApplication("B3"));
		node.node("B4","B4").biz(new PrintApplication("B4"));
		node.node("B5","B5").biz(new PrintApplication("B5"));
		
		builder.node("BN","next").biz(new ScriptApplication("++i"));
		builder.node("C","end").biz( new PrintApplication("C"));
		
		GroupBuilder group = builder.group("G", "group");
		// The group variable uses the same name, i, that the BS, BN and t5 scripts read and write.
		group.variable("v0", "i", "1", DataTypes.INTEGER);
		
		group.addMember("BS");
		group.addMember("B");	
		group.addMember("BN");
		
		//定义连线
		builder.transition("t1", null, "A", "BS", Transition.Type.NORMAL);	
		builder.transition("t2",null,"BS","B",Transition.Type.NORMAL);
		
		// Inside B, B2 has two outgoing transitions: one to B3, and one to B4, which leads on to
		// B5. No transition enters B1.
		builder.transition("t3", null, "B1", "B2", Transition.Type.NORMAL);	
		builder.transition("t31", null, "B2", "B3", Transition.Type.NORMAL);	
		builder.transition("t32", null, "B2", "B4", Transition.Type.NORMAL);	
		builder.transition("t33", null, "B4", "B5", Transition.Type.NORMAL);	
		
		builder.transition("t4",null,"B","BN",Transition.Type.NORMAL);	
		// Tracing i: BS sets 0 once, and each pass through BN gives 1, 2, then 3. If t5 is
		// followed whenever i<3 holds, B runs three times, which matches the banner.
		builder.transition("t5",null,"BN","B",Transition.Type.NORMAL).setCondition(new ScriptCondition("i<3")
		);
		builder.transition("t6",null, "BN","C",Transition.Type.NORMAL);
		
		Flow flow = builder.end();		
		// The runtime is created before the dump; dumpMicroPrograms reads only flow.
		FlowRuntime process = flow.newInstance();
		System.out.println(flow.dumpMicroPrograms());
		
		System.out.println("==============block循环3次================");		
		process.execute();
		
	}

}
