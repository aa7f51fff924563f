package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;

/**
 * 节点执行同步器
 */
public interface NodeExecutionSync extends Synchronizer {

	/**
	 * 通知节点重入
	 * @param e 执行实例
	 */
	public void reenter(Execution e);

	/**
	 * 通知节点就绪
	 * @param e 执行实例
	 */
	public void ready(Execution e);

	/**
	 * 通知节点开始
	 * @param e 执行实例
	 */
	public void started(Execution e);
	
	/**
	 * 节点被跨越
	 * @param e 执行实例
	 */
	public void leapOver(Execution e);
}
