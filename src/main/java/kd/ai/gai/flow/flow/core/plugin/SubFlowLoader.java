package kd.ai.gai.flow.flow.core.plugin;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.Flow;

/**
 * 子流程装载器
 */
public interface SubFlowLoader {
	
	/**
	 * 载入流程定义，可能返回null
	 * @param e 执行实例
	 * @return 流程定义
	 */
	public Flow getFlow(Execution e);
}
