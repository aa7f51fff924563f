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
	 * @param name
	 * @param label
	 * @param dataType
	 * @param oridataType
	 * @return
	 */
	VariableBuilder variable(String name, String label, String dataType, DataType oridataType);

	/**
	 * 获取变量
	 * 
	 * @param id
	 * @return
	 */
	VariableBuilder getVariable(String id);
}
