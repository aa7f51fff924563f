/*
 * Builds and runs a flow where node A, marked andSplit, has transitions to B, C and F, and all
 * three lead to D, marked smartMerge. B also has an ERROR transition to E. B and F each call
 * asyncBegin and asyncEnd on the same node, read a and b, and name c and d as their outputs. The
 * runtime gets a=1 and b=2 under the DEBUG profile. It then prints how long execute() took and the
 * final c and d.
 */
package kd.ai.gai.flow.test;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Profile;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

public class AsyncTest2 {
	public static void main(String[] args) throws Exception {
		AsyncTest2 test = new AsyncTest2();
		test.testBuilder();
	}

	public void testBuilder() {
		FlowBuilder fb = FC.getFactory().newInstance("A", "异步分支测试");

		fb.variable("a", "a", "a", DataTypes.STRING);
		fb.variable("b", "b", "b", DataTypes.STRING);
		fb.variable("c", "c", "c", DataTypes.STRING);
		fb.variable("d", "d", "d", DataTypes.STRING);

		fb.node("A", "A").andSplit();

		NodeBuilder n = fb.node("B", "B");
		n.asyncBegin(TaskExecutor.INSTANCE.get(), new String[] { "a", "b" }, new String[] { "c" });
		n.asyncEnd();
		// The script does nothing but throw 'ASYNCX', so it never assigns c. Any c printed at the
		// end can only come from E's script, which is reached over the ERROR transition BE.
		n.biz(new ScriptApplication("throw 'ASYNCX';"));
		
		n = fb.node("F", "F");
		n.asyncBegin(TaskExecutor.INSTANCE.get(), new String[] { "a", "b" }, new String[] { "d" });
		n.asyncEnd();
		n.biz(new ScriptApplication("d = a + b"));
		
		fb.node("C", "C").biz(new ScriptApplication("Sleep(1秒);"));
		
		fb.node("D", "D").smartMerge();
		
		fb.node("E", "E").biz(new ScriptApplication("c = a + b"));

		fb.transition("AB", "AB", "A", "B", Transition.Type.NORMAL);
		fb.transition("AC", "AC", "A", "C", Transition.Type.NORMAL);
		fb.transition("AF", "AF", "A", "F", Transition.Type.NORMAL);
		fb.transition("BD", "BD", "B", "D", Transition.Type.NORMAL);
		fb.transition("CD", "CD", "C", "D", Transition.Type.NORMAL);
		fb.transition("FD", "FD", "F", "D", Transition.Type.NORMAL);
		fb.transition("BE", "BE", "B", "E", Transition.Type.ERROR);

		Flow flow = fb.end();

		System.out.println(flow.dumpMicroPrograms());
		
		FlowRuntime runtime = flow.newInstance();
		runtime.setProfile(Profile.DEBUG);
		runtime.set("a", 1);
		runtime.set("b", 2);
		// Timing starts after the dump, so the printed elapsed time covers only execute().
		long startTime = System.currentTimeMillis();
		runtime.execute();
		System.out.println("elapsed=" + (System.currentTimeMillis() - startTime));
		System.out.println("c=" + runtime.get("c") + "; d=" + runtime.get("d"));
	}
}
