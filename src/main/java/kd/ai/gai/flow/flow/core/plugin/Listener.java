package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;

/**
 * 事件侦听器
 */
public interface Listener {
	
	/**
	 * 执行监听
	 * @param e 执行实例
	 */
	public void execute(Execution e);
}
