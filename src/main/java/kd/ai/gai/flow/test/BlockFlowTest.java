/*
 * Builds a flow a→b→c where b holds inner nodes b1→b2→b3, and every node prints its label through
 * PrintApplication. After one execute(), the id of the last execution is saved. The runtime is
 * then serialised with toJson() and rebuilt from that map by flow.fromJson(). The id has to be
 * read before the variable is replaced by the rebuilt runtime.
 */
package kd.ai.gai.flow.test;

import java.util.Map;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.Callback;

public class BlockFlowTest {
	public static void main(String[] args) throws Exception {
		BlockFlowTest test = new BlockFlowTest();
		test.test0();
	}

	/**
	 * B 为一个BLOCK，测试函数打印A、B、C
	 */
	public void test0() throws Exception {
		// 构建流程
		FlowBuilder builder = FC.getFactory().newInstance("test", "test");

		// 定理变量
		builder.variable("v", "V", "V", DataTypes.STRING);

		// 定义节点A
		NodeBuilder node = builder.node("a", "A");
		// Only node a passes Callback.NOP as a second argument to biz; every other node uses the
		// one-argument form.
		node.biz(new PrintApplication("A"), Callback.NOP);

		// 定义节点B
		node = builder.node("b", "B");
		node.biz(new PrintApplication("B"));

		// 定义B内部节点
		node.node("b1", "B1")
				.biz(new PrintApplication("B1"));

		node.node("b2", "B2")
				.biz(new PrintApplication("B2"));
		
		node.node("b3", "B3")
				.biz(new PrintApplication("B3"));

		// 定义节点C
		node = builder.node("c", "C");
		node.biz(new PrintApplication("C"));

		// 定义连线
		builder.transition("t1", "t", "a", "b", Transition.Type.NORMAL);
		builder.transition("t2", "t", "b", "c", Transition.Type.NORMAL);
		// The inner transitions t3 and t4 are declared on the outer builder, like t1 and t2. No
		// transition leads into b1.
		builder.transition("t3", "t", "b1", "b2", Transition.Type.NORMAL);
		builder.transition("t4", "t", "b2", "b3", Transition.Type.NORMAL);
		
		Flow flow = builder.end();
		System.out.println(flow.dumpMicroPrograms());

		FlowRuntime runtime = flow.newInstance();
		runtime.execute();
		
		// The saved id is the handle later passed to signal() on the restored runtime.
		String last = runtime.getLastExecution().getId();
		
		Map<String, Object> doc = runtime.toJson();
		// Signalling then happens on the restored runtime.
		runtime = flow.fromJson(doc);
		runtime.signal(last);
	}
}
