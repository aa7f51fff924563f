package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.flow.core.plugin.Condition;

/**
 * 转移器构建器
 * 
 * <p>
 * 可允许用户添加注释或数据等各种辅助信息。
 * </p>
 *
 */
public interface TransitionBuilder extends Builder {

	/**
	 * 添加转移条件，主要用在多选择或错误处理上
	 * 
	 * @param condition
	 */
	void setCondition(Condition condition);

	/**
	 * 设置数据映射
	 * 
	 * @param ns
	 * @param dest
	 */
	void assign(String ns, String dest);

	/**
	 * 设置线路拒绝标识
	 */
	void setRejected();

	/**
	 * 设置线路同意标识
	 */
	void setAgreed();

	/**
	 * 设置为回旋标识
	 */
	void setBoomerang();
}
