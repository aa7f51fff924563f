/*
 * An Application that does no compile-time work and, on each invoke, prints the node name passed
 * to its constructor; it never reads the Execution argument.
 */
package kd.ai.gai.flow.test;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.VariableScope;
import kd.ai.gai.flow.flow.core.plugin.Application;

public class PrintApplication implements Application {
  private String nodeName;

  public PrintApplication(String nodeName) {
    this.nodeName = nodeName;
  }

  @Override
  public void compile(VariableScope scope) {

  }

  @Override
  public void invoke(Execution e) {
    System.out.println("----> execute node: " + nodeName);
  }
}
