package kd.ai.gai.flow.flow.core;

import java.util.Map;

/**
 * 组定义
 *
 */
public interface Group extends VariableScope {

	/**
	 * 获取所有成员，
	 * 
	 * @return
	 */
	Map<String, ? extends Node> getNodes();

	/**
	 * 获取成员结点，
	 * 
	 * @param id
	 * @return
	 */
	Node getNode(String id);
}
