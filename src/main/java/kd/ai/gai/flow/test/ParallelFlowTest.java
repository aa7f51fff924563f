/*
 * Builds a flow where node 1, marked andSplit, starts three branches that all end at node 6,
 * marked andMerge: 1→2→{3,4}→5→6, 1→7→8→9→6 and 1→A→6. Node 2 calls asyncBegin with inputs a and b
 * and output c, and is marked multiChoice. Node 5 calls asyncEnd and is marked smartMerge, so the
 * async section runs from 2 through 5. Node A opens and closes its own async section with no
 * inputs or outputs. The run gets a=1 and b=2, and the test prints the start time and the elapsed
 * milliseconds of execute().
 */
package kd.ai.gai.flow.test;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class ParallelFlowTest {
	public static void main(String[] args) throws Exception {
		ParallelFlowTest test = new ParallelFlowTest();
		test.test0();
	}
    /**
     *  1(start)→2(async,multichoice)→3、4→5(asyncEnd,smartMerge)→6(end)
     *  1→7→8→9→6
     *  1→A(async)→6
     *  
     *  传入参数a=1,b=2
     */
	public void test0()  throws Exception{
		FlowBuilder fb = FC.getFactory().newInstance("1", "异步分支测试");
		//1是start
		//2是开始分支
		//3是sleep(1)这个的执行的分支
		//4是执行C=a+b异步这个分支
		//5是做合并
		//6是end
		//A=sleep(3)这个在单独的线程
		
		fb.variable("a", "a", "a", DataTypes.STRING);
		fb.variable("b", "b", "b", DataTypes.STRING);
		fb.variable("c", "c", "c", DataTypes.STRING);
		
		//1点拆分
		fb.node("1", "start").andSplit();
		
		//2开始
		NodeBuilder begin = fb.node("2", "2");
		// c is named as this section's output, and node 4's script is the only one that assigns
		// it; a and b are the inputs that script reads.
		begin.asyncBegin(TaskExecutor.INSTANCE.get(), new String[] { "a", "b" }, new String[] { "c" });
		begin.multiChoice();
	
		//sleep(1)在3点
		fb.node("3", "3").biz(new ScriptApplication("Sleep(1秒);"));
		
		//c=a+b在4点
		fb.node("4", "4").biz(new ScriptApplication("c = a + b;println('ASYNC');"));
	
		
		NodeBuilder end = fb.node("5", "5");
		end.asyncEnd();
		end.smartMerge();	

		
		//定义连线
		fb.transition("23", "23", "2", "3", Transition.Type.NORMAL);
		fb.transition("24", "24", "2", "4", Transition.Type.NORMAL);
		fb.transition("35", "35", "3", "5", Transition.Type.NORMAL);
		fb.transition("45", "45", "4", "5", Transition.Type.NORMAL);
			
		// 6 is the target of 56, 96 and A6, one transition for each branch started from node 1.
		fb.node("6", "end").andMerge();
		
		
		// sdf is used only for the start-time line printed just before execute().
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		//与2拉平的7
		fb.node("7","7");
		
		// Node 7 has no biz, so the middle branch's work is 8's one-second sleep and 9's print.
		fb.node("8", "8").biz(new ScriptApplication("Sleep(1秒);"));
		
		fb.node("9", "9").biz(new ScriptApplication("println('MAIN');"));
		
		NodeBuilder n2 = fb.node("A","A");
		
		//异步打印输出的，延时3秒                                  
		n2.biz(new ScriptApplication("Sleep(3秒);println('ASYNC2');"));
		
		// With empty input and output arrays, A's async section passes no flow variable in or out.
		// Its script only sleeps three seconds and prints.
		n2 .asyncBegin(TaskExecutor.INSTANCE.get(), new String[0],
				new String[0]);
		n2.asyncEnd();
		
		//定义连线
		fb.transition("12", "12", "1", "2", Transition.Type.NORMAL);
		fb.transition("17", "17", "1", "7", Transition.Type.NORMAL);
		// 1A is the third transition out of node 1, next to 12 and 17.
		fb.transition("1A", "1A", "1", "A", Transition.Type.NORMAL);
		
		//7其它分支
		fb.transition("78", "78", "7", "8", Transition.Type.NORMAL);
		
		fb.transition("89", "89", "8", "9", Transition.Type.NORMAL);
		
		fb.transition("56", "56", "5", "6", Transition.Type.NORMAL);
		
		fb.transition("96", "96", "9", "6", Transition.Type.NORMAL);
		
		fb.transition("A6", "A6", "A", "6", Transition.Type.NORMAL);

		Flow flow = fb.end();
		
		FlowRuntime runtime = flow.newInstance();
		//传入参数
		runtime.set("a", 1);
		runtime.set("b", 2);
		System.out.println(flow.dumpMicroPrograms());

		
		// Timing starts after the dump, so the elapsed time covers the start-time print and
		// execute().
		long startTime = System.currentTimeMillis();
		
	
		System.out.println("start:" + sdf.format(new Date()) + "\n");
		runtime.execute();
		long elapsed = (System.currentTimeMillis() - startTime);
		System.out.println("总耗时=" + elapsed);
		
	}

}
