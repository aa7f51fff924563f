package kd.ai.gai.flow.flow.core;

import java.util.List;

import kd.ai.gai.flow.flow.core.i.arithmetic.Graph;
import kd.ai.gai.flow.flow.core.i.model.Pattern;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.Synchronizer;

/**
 * 流程结点代理
 *
 */
public interface Node extends VariableScope {

	/**
	 * 获取结点的业务应用程序
	 * 
	 * @return
	 */
	Application getApplication();

	/**
	 * 获取插件（触发器）
	 * 
	 * @return
	 */
	Callback getCallback();

	/**
	 * 在层次结构中获取父结点。在本系统中，子流程作为节整体被作为一个节点，所以，它可以有一个保留一个域字层次关
	 * 
	 * @return
	 */
	Node getParent();

	/**
	 * 获取所有子结点，某个节点即然可能是子流程，所以，这里也给出它可能拥有的包含的所有成员。通常一般直接调流程模型中的节点列表即可。
	 * 
	 * @return
	 */
	List<? extends Node> getChildren();

	/**
	 * 获取所有对外转移器
	 * 
	 * @return
	 */
	List<? extends Transition> getOutGoing();

	/**
	 * 获取所有对内转移器
	 * 
	 * @return
	 */
	List<? extends Transition> getInComing();

	/**
	 * 是否为首结
	 * 
	 * @return
	 */
	boolean isStart();

	/**
	 * 是否为叶结
	 * 
	 * @return
	 */
	boolean isEnd();

	/**
	 * 是否为复合结点（拥有输出或子流程）
	 * 
	 * @return
	 */
	boolean isComposite();

	/**
	 * 是否补偿结点
	 * 
	 * @return
	 */
	boolean isCompensation();

	/**
	 * 获取实现模式集
	 * 
	 * @return
	 */
	String[] getFeatures();

	/**
	 * 获取模式
	 * 
	 * @return
	 */
	Pattern getPattern(String name);

	/**
	 * 获取同步服务
	 * 
	 * @return
	 */
	Synchronizer getSynchronizer();

	/**
	 * 获取拓扑图辅助查询服务，
	 * 
	 * @return
	 */
	Graph getGraph();
}
