package kd.ai.gai.flow.flow.core;

import java.util.Map;

import kd.ai.gai.flow.flow.core.plugin.FlowExecutionSync;
import kd.ai.gai.flow.script.core.Reference;

/**
 * 流程模型构建器
 *
 */
public interface FlowBuilder extends BlockBuilder {

	/**
	 * Whether the model being built is a sub-flow.
	 */
	public boolean isSubFlow();

	/**
	 * Builder of the root node; addInput and addOutput attach variables to this node.
	 */
	public NodeBuilder getRootBuilder();

	/**
	 * 创建流程转移器
	 * 
	 * @param id
	 * @param name
	 * @param source
	 * @param target
	 * @param type
	 * @return
	 */
	TransitionBuilder transition(String id, String name, String source, String target, Transition.Type type);

	/**
	 * 创建组结构（弱意义结构）
	 * 
	 * @param id
	 * @param name
	 * @return
	 */
	GroupBuilder group(String id, String name);

	/**
	 * 设置同步服务
	 * 
	 * @param synchronizer
	 */
	void setSynchronizer(FlowExecutionSync synchronizer);

	/**
	 * 向（根）节点添加输入变量
	 * 
	 * @param id
	 */
	void addInput(String id);

	/**
	 * 向（根）节点添加输出变量
	 * 
	 * @param id
	 */
	void addOutput(String id);

	/**
	 * 结束
	 * 
	 * @return
	 */
	Flow end();

	/**
	 * 获取流程元素
	 * 
	 * @param exp
	 * @return
	 */
	NodeBuilder getNode(String exp);

	/**
	 * 获取转移器构建器
	 * 
	 * @param exp
	 * @return
	 */
	TransitionBuilder getTransition(String exp);

	/**
	 * Variables known to this builder, keyed by name, as script references.
	 */
	Map<String, Reference> getVariables();

	/**
	 * Logger used for this model; see Logger.Level for the priority scale.
	 */
	void setLogger(Logger log);

}
