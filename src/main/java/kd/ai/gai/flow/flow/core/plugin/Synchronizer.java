package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.VariableScope;

/**
 * 执行同步器
 */
public interface Synchronizer {

    /**
     * 通知生成流程ID
     * @param scope 变量域
     * @param runtime 运行期
     * @return 流程ID
     */
    public String newId(VariableScope scope, FlowRuntime runtime);

    /**
     * 通知开始执行
     * @param e 执行实例
     */
    public void begin(Execution e);

    /**
     * 通知执行完成
     * @param e 执行实例
     */
    public void complete(Execution e);

    /**
     * 通知执行挂起
     * @param e 执行实例
     */
    public void suspend(Execution e);

    /**
     * 通知执行恢复
     * @param e 执行实例
     */
    public void resume(Execution e);

    /**
     * 通知执行失败
     * @param e 执行实例
     */
    public void fail(Execution e);

    /**
     * 通知执行被终止
     * @param e 执行实例
     */
    public void terminate(Execution e);
}
