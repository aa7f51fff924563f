/*
 * Builds a flow whose node A, marked multiChoice, has NORMAL transitions to B0, C0 and D0. Each of
 * these calls asyncBegin on one shared TaskExecutor with a as input and a single named output. Its
 * successor (B1, C1, D1) computes that output in a script and closes with asyncEnd. No merge node
 * follows, so the three chains end at B1, C1 and D1. The flow is dumped and then run once under
 * the DEBUG profile with a=5.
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

/**
 * 并行分支和异步的联合测试 
 */
public class AsyncTest3 {
	public static void main(String[] args) throws Exception {
		AsyncTest3 test = new AsyncTest3();
		test.testBuilder();
	}
	
	public void testBuilder() {
		FlowBuilder fb = FC.getFactory().newInstance("A", "异步分支测试");
		
		fb.variable("a", "a", "a", DataTypes.INTEGER);
		fb.variable("b", "b", "b", DataTypes.INTEGER);
		fb.variable("c", "c", "c", DataTypes.INTEGER);
		fb.variable("d", "d", "d", DataTypes.INTEGER);
		
		// The executor is fetched once and the same instance is passed to all three asyncBegin
		// calls.
		TaskExecutor e = TaskExecutor.INSTANCE.get();
		
		fb.node("A", "A").multiChoice();
		
		fb.node("B0", "B0").asyncBegin(e, new String[] {"a"}, new String[] {"b"});
		NodeBuilder end = fb.node("B1", "B1");
		end.biz(new ScriptApplication("b=a+1"));
		end.asyncEnd();
		
		fb.node("C0", "C0").asyncBegin(e, new String[] {"a"}, new String[] {"c"});
		end = fb.node("C1", "C1");
		end.biz(new ScriptApplication("c=a+2"));
		end.asyncEnd();
		
		fb.node("D0", "D0").asyncBegin(e, new String[] {"a"}, new String[] {"d"});
		end = fb.node("D1", "D1");
		end.biz(new ScriptApplication("d=a+3"));
		end.asyncEnd();
		
		fb.transition("AB0", "AB0", "A", "B0", Transition.Type.NORMAL);
		fb.transition("B0B1", "B0B1", "B0", "B1", Transition.Type.NORMAL);
		
		fb.transition("AC0", "AC0", "A", "C0", Transition.Type.NORMAL);
		fb.transition("C0C1", "C0C1", "C0", "C1", Transition.Type.NORMAL);
		
		fb.transition("AD0", "AD0", "A", "D0", Transition.Type.NORMAL);
		fb.transition("D0D1", "D0D1", "D0", "D1", Transition.Type.NORMAL);
		
		Flow flow = fb.end();
		
		System.out.println(flow.dumpMicroPrograms());
		
		FlowRuntime runtime = flow.newInstance();
		runtime.setProfile(Profile.DEBUG);
		// With a=5 the scripts give b=6, c=7 and d=8. The test never reads these values back.
		runtime.set("a", 5);
		runtime.execute();
		
	}
	
}
