/*
 * Builds a flow whose node 1 has four outgoing transitions (to 2, 7, 77 and A) and whose node 6 is
 * the target of all four paths. It runs the flow once with a and b set, then prints the generated
 * programs, a start timestamp and the elapsed milliseconds. Each branch carries its own scripts:
 * the 2→3/4→5 branch forks again, and node 4 computes c from a and b, while 7→8→9, 77 and A each
 * sleep or print. Nothing is asserted, so the console lines and the timing are the only result.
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

public class ParallelFlowTest2 {
  public static void main(String[] args) throws Exception {
    ParallelFlowTest2 test = new ParallelFlowTest2();
    test.test0();
  }

  public void test0() throws Exception {
    FlowBuilder fb = FC.getFactory().newInstance("1", "异步分支测试");
    fb.variable("a", "a", "a", DataTypes.STRING);
    fb.variable("b", "b", "b", DataTypes.STRING);
    fb.variable("c", "c", "c", DataTypes.STRING);

    // Node 1 is marked andSplit and is the source of transitions 12, 17, 177 and 1A below.
    fb.node("1", "start").andSplit();
    fb.node("2", "2");
    fb.node("3", "3").biz(new ScriptApplication("println('ASYNC1111');Sleep(1秒);"));
    // Node 4's script reads a and b, which are set to 1 and 2 on the runtime further down, and
    // stores their sum in c.
    fb.node("4", "4").biz(new ScriptApplication("c = a + b;println('ASYNC2222');"));
    fb.node("5", "5");


    // Node 2 has two outgoing transitions (to 3 and 4) that meet again at 5, though only nodes 1
    // and 6 are given andSplit and andMerge.
    fb.transition("23", "23", "2", "3", Transition.Type.NORMAL);
    fb.transition("24", "24", "2", "4", Transition.Type.NORMAL);
    fb.transition("35", "35", "3", "5", Transition.Type.NORMAL);
    fb.transition("45", "45", "4", "5", Transition.Type.NORMAL);

    fb.node("6", "end").andMerge();
    fb.node("7", "7");
    fb.node("8", "8").biz(new ScriptApplication("Sleep(1秒);"));
    fb.node("9", "9").biz(new ScriptApplication("println('MAIN');"));

    // Sleeps per branch from node 1: A runs Sleep(3秒), while 77, 8 and 3 each run Sleep(1秒). The
    // sleeps add up to 3+1+1+1 = 6 秒, but the longest single branch, through A, holds 3 秒, and the
    // printed total can be compared against both.
    fb.node("77", "77").biz(new ScriptApplication("Sleep(1秒);println('7777');"));
    NodeBuilder n2 = fb.node("A", "A");
    n2.biz(new ScriptApplication("Sleep(3秒);println('ASYNC2');"));

    fb.transition("12", "12", "1", "2", Transition.Type.NORMAL);
    fb.transition("17", "17", "1", "7", Transition.Type.NORMAL);
    fb.transition("177", "177", "1", "77", Transition.Type.NORMAL);
    fb.transition("1A", "1A", "1", "A", Transition.Type.NORMAL);
    fb.transition("78", "78", "7", "8", Transition.Type.NORMAL);
    fb.transition("89", "89", "8", "9", Transition.Type.NORMAL);
    fb.transition("56", "56", "5", "6", Transition.Type.NORMAL);
    fb.transition("96", "96", "9", "6", Transition.Type.NORMAL);
    fb.transition("776", "776", "77", "6", Transition.Type.NORMAL);
    fb.transition("A6", "A6", "A", "6", Transition.Type.NORMAL);

    // The a and b values below go on the instance returned by newInstance and are set before
    // execute, so node 4's script can read them.
    Flow flow = fb.end();
    FlowRuntime runtime = flow.newInstance();
    runtime.set("a", 1);
    runtime.set("b", 2);
    System.out.println(flow.dumpMicroPrograms());
    // startTime is taken before the start line is formatted and printed, so that work also counts
    // toward the printed total.
    long startTime = System.currentTimeMillis();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    System.out.println("start:" + sdf.format(new Date()) + "\n");
    runtime.execute();

    System.out.println("总耗时=" + (System.currentTimeMillis() - startTime));
  }
}
