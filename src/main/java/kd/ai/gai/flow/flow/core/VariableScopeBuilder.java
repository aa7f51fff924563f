package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.dt.DataType;

/**
 * 变量构建器
 *
 */
public interface VariableScopeBuilder extends Builder {

	/**
	 * 创建变量
	 * 
	 * @param id
	 * @param name
	 * @param title
	 * @param type
	 * @return
	 */
	VariableBuilder variable(String id, String name, String title, DataType type);

	/**
	 * 获取变量
	 * 
	 * @param id
	 * @return
	 */
	VariableBuilder getVariable(String id);
}
