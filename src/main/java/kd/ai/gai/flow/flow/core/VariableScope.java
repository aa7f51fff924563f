package kd.ai.gai.flow.flow.core;

import java.util.Map;

/**
 * 变量作用域
 *
 */
public interface VariableScope extends ProcessElement {

	/**
	 * 获取流程变量
	 * 
	 * @param exp
	 * @return
	 */
	Variable findVariable(String exp);

	/**
	 * 获取流程变量
	 * 
	 * @param fullId
	 * @return
	 */
	Variable retrieveVariable(String fullId);

	/**
	 * 获取流程变量
	 * 
	 * @param id
	 * @return
	 */
	Variable getVariable(String id);

	/**
	 * 获取流程变量集
	 * 
	 * @return
	 */
	Map<String, ? extends Variable> getVariables();
}
