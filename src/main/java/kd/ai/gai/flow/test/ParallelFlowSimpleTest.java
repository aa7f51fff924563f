/*
 * Builds a flow 1→2 in which node 2, marked multiChoice, has transitions to 3 and 4. Both of those
 * feed node 5, marked smartMerge. Node 3 prints and sleeps one second, node 4 prints and sets c
 * from a and b, and node 5 prints. None of the nodes calls asyncBegin. The flow runs with a=1 and
 * b=2, and the test prints the start time and the total milliseconds.
 */
package kd.ai.gai.flow.test;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class ParallelFlowSimpleTest {
	public static void main(String[] args) throws Exception {
		ParallelFlowSimpleTest test = new ParallelFlowSimpleTest();
		test.test0();
	}
    /**
     *  1(start)→2(multichoice)→3、4并行→5(smartMerge)
     *  
     *  传入参数a=1,b=2
     */
	public void test0()  throws Exception{
		FlowBuilder fb = FC.getFactory().newInstance("1", "异步分支测试");
		//1是start
		//2是开始分支
		//3和4是并行的
		//5是做合并
		
		fb.variable("a", "a", "a", DataTypes.STRING);
		fb.variable("b", "b", "b", DataTypes.STRING);
		fb.variable("c", "c", "c", DataTypes.STRING);
		
		//1点拆分
		NodeBuilder start = fb.node("1", "start");
		
		// Node 1 is marked andSplit but has only one outgoing transition, 12.
		start.andSplit();
		
		//2开始
		NodeBuilder begin = fb.node("2", "2");
		begin.multiChoice();
	
		fb.node("3", "3").biz(new ScriptApplication("println('333');Sleep(1秒);"));
		
		fb.node("4", "4").biz(new ScriptApplication("println('444');c = a + b;"));
		
		NodeBuilder end = fb.node("5", "5");
		end.biz(new ScriptApplication("println('555');"));
		// 5 is the target of both 35 and 45, the two transitions leaving the branches.
		end.smartMerge();	
		
		//连线
		fb.transition("23", "23", "2", "3", Transition.Type.NORMAL);
		fb.transition("24", "24", "2", "4", Transition.Type.NORMAL);
		fb.transition("35", "35", "3", "5", Transition.Type.NORMAL);
		fb.transition("45", "45", "4", "5", Transition.Type.NORMAL);	
		// Transition 12 is declared after the others; all transitions are given before end()
		// builds the flow.
		fb.transition("12", "12", "1", "2", Transition.Type.NORMAL);
		
		Flow flow = fb.end();
		
		FlowRuntime runtime = flow.newInstance();
		//传入参数
		runtime.set("a", 1);
		runtime.set("b", 2);
		System.out.println(flow.dumpMicroPrograms());

		
		// Timing starts after the dump, so the total covers formatting the start time and
		// execute().
		long startTime = System.currentTimeMillis();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		System.out.println("start:" + sdf.format(new Date()) + "\n");
		runtime.execute();
		long elapsed = (System.currentTimeMillis() - startTime);
		System.out.println("总耗时=" + elapsed);
		
	}
}
