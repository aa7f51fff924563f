/*
 * Builds the four-node graph in test0's diagram. Node a, marked multiChoice, has transitions t1 to
 * b and t2 to c. Both b and c lead to d, which is marked andMerge. Each node's script prints its
 * own name. The flow is dumped and executed once, and no variable is set before the run.
 */
package kd.ai.gai.flow.test;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class MultiChoiceTest {
	public static void main(String[] args) throws Exception {
		MultiChoiceTest test = new MultiChoiceTest();
		test.test0();
	}

	/**
	 *  ┌──&&──┐
	 *  ↓      ↓
	 * a→b  __→d
	 *  ↓  ↑
	 *  └c┘
	 */
	public void test0() throws Exception {
		// 构建流程
		FlowBuilder builder = FC.getFactory().newInstance("test", "test");

		// 定理变量
		builder.variable("v", "V", "V", DataTypes.STRING);

		// 定义节点A
		NodeBuilder nodeA = builder.node("a", "A");
		nodeA.biz(new ScriptApplication("println('i am A')"));
		// multiChoice marks a as the node whose two outgoing transitions, t1 and t2, start the
		// branches.
		nodeA.multiChoice();

		// 定义节点B
		NodeBuilder nodeB = builder.node("b", "B");
		nodeB.biz(new ScriptApplication("println('i am B')"));

		// 定义节点C
		NodeBuilder nodeC = builder.node("c", "C");
		nodeC.biz(new ScriptApplication("println('i am C')"));

		// 定义节点D
		NodeBuilder nodeD = builder.node("d", "D");
		nodeD.biz(new ScriptApplication("println('i am D')"));
		
		// d is the only node with more than one incoming transition: t3 from b and t4 from c.
		nodeD.andMerge();
		
		// 定义连线
		builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);
		builder.transition("t2", "t", "a", "c", Transition.Type.NORMAL);
		builder.transition("t3", "t", "b", "d", Transition.Type.NORMAL);
		builder.transition("t4", "t", "c", "d", Transition.Type.NORMAL);
		
		Flow flow = builder.end();
		System.out.println(flow.dumpMicroPrograms());

		FlowRuntime runtime = flow.newInstance();
		runtime.execute();
		
	}

}
