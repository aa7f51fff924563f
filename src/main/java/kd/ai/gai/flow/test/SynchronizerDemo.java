/*
 * Implements both the flow and the node sync hooks through one shared instance, INS. Each
 * lifecycle callback prints the execution followed by a status word, and begin and reenter also
 * print its prior id and transition id. newId hands out ids from a static counter, so the ids are
 * numeric strings that rise from "1000".
 */
package kd.ai.gai.flow.test;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.FlowExecutionSync;
import kd.ai.gai.flow.flow.core.plugin.NodeExecutionSync;

public class SynchronizerDemo implements FlowExecutionSync, NodeExecutionSync {
  /**
   * INS is the single instance that SimpleFlowTest attaches to its flow and to each of its nodes.
   */
  public static final SynchronizerDemo INS = new SynchronizerDemo();
  /**
   * Because the counter is static, every instance and every flow in the same JVM shares it.
   */
  private static int i = 1000;

  @Override
  public void begin(Execution e) {
    System.out.println(e + " is begin! prior:" + e.getPriorId() + "; trans:" + e.getTransitionId());
  }

  @Override
  public void complete(Execution e) {
    System.out.println(e + " is completed!");
  }

  @Override
  public void fail(Execution e) {
    System.out.println(e + " is failed!");
  }

  @Override
  public void ready(Execution e) {
    System.out.println(e + " is ready!");
  }

  @Override
  public void started(Execution e) {
    System.out.println(e + " is started!");
  }

  @Override
  public String newId(VariableScope define, FlowRuntime runtime) {
    return String.valueOf(i++);
  }

  @Override
  public void resume(Execution e) {
    System.out.println(e + " is resumed!");
  }

  @Override
  public void suspend(Execution e) {
    System.out.println(e + " is suspended!");
  }

  @Override
  public void terminate(Execution e) {
    System.out.println(e + " is terminated!");
  }

  @Override
  public void leapOver(Execution e) {
    System.out.println(e + " is delivered!");
  }

  @Override
  public void reenter(Execution e) {
    System.out.println(e + " is reentered! prior:" + e.getPriorId() + "; trans:" + e.getTransitionId());
  }
}
