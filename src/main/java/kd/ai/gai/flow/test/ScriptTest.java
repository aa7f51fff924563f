/*
 * Builds a one-node flow whose variable x is both input and output, runs it in the DEBUG profile
 * with 1 as the argument, and prints the output list as JSON. The node's script adds 3 + 0.32 to
 * x, and x is declared as STRING.
 */
package kd.ai.gai.flow.test;

import java.util.List;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.Profile;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;
import kd.ai.gai.flow.misc.Json;

public class ScriptTest {
  public static void main(String[] args) throws Exception {
    ScriptTest test = new ScriptTest();
    test.test();
  }

  public void test() throws Exception {
    FlowBuilder builder = FC.getFactory().newInstance("id", "script test");
    // addInput, addOutput and the script all use x, the second argument here; v1 is not referenced
    // again.
    builder.variable("v1", "x", null, DataTypes.STRING);
    builder.addInput("x");
    builder.addOutput("x");
    builder.node("C", "C").biz(new ScriptApplication("x += 3 + 0.32"));
    Flow flow = builder.end();
    System.out.println(flow.dumpMicroPrograms());
    FlowRuntime runtime = flow.newInstance();
    runtime.setProfile(Profile.DEBUG);
    // The single value 1 is passed to execute, and x is the only registered input.
    runtime.execute(1);
    List<?> output = runtime.getOutput();
    System.out.println(">>>> output:" + Json.toString(output));
  }
}
