package kd.ai.gai.flow.flow.core;

import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.flow.core.i.arithmetic.Graph;

/**
 * 流程模型
 *
 */
public interface Flow extends VariableScope {

	/**
	 * 获取流程结点
	 * 
	 * @param id
	 * @return
	 */
	Node getNode(String id);

	/**
	 * 获取流程转移器
	 * 
	 * @param id
	 * @return
	 */
	Transition getTransition(String id);

	/**
	 * 获取所有流程结点
	 * 
	 * @return
	 */
	Map<String, ? extends Node> getNodes();

	/**
	 * 获取组定义
	 * 
	 * @param id
	 * @return
	 */
	Group getGroup(String id);

	/**
	 * 获取组定义列表
	 * 
	 * @return
	 */
	Map<String, ? extends Group> getGroups();

	/**
	 * 获取输入变量列表
	 * 
	 * @return
	 */
	List<? extends Variable> getInputVariables();

	/**
	 * 获取输出变量列表
	 * 
	 * @return
	 */
	List<? extends Variable> getOutputVariables();

	/**
	 * 创建流程实例
	 * 
	 * @return
	 */
	FlowRuntime newInstance();

	/**
	 * 创建流程实例
	 * 
	 * @param id
	 * @return
	 */
	FlowRuntime newInstance(String id);

	/**
	 * 从JSON反序列化回内存对象
	 * 
	 * @param json
	 * @return
	 */
	FlowRuntime fromJson(Map<String, Object> json);

	/**
	 * Whether this model was built as a sub-flow rather than a top-level flow.
	 */
	boolean isSubFlow();

	/**
	 * Text dump of the model's micro-programs, alongside dumpDiagram for the node graph.
	 */
	String dumpMicroPrograms();

	/**
	 * 输出流程定义的关系图
	 * 
	 * @return
	 */
	String dumpDiagram();

	String getCrc();

	int getVersion();

	String getSystemName();

	Graph getGraph();

	Node getRoot();

	boolean hasAsyncNodes();

	/**
	 * Together with getVariable(int), this allows walking the model's variables by position.
	 */
	int variableCount();

	Variable getVariable(int index);

}
