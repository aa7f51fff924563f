package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.connector.server.TaskExecutor;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.model.Pattern;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.Condition;
import kd.ai.gai.flow.flow.core.plugin.Listener;
import kd.ai.gai.flow.flow.core.plugin.NodeExecutionSync;
import kd.ai.gai.flow.flow.core.plugin.SubFlowLoader;

/**
 * 流节点构建器
 *
 */
public interface NodeBuilder extends BlockBuilder {

	/**
	 * 添加为业务svc节点. <br />
	 * 在流程中时需注意,业务节点是一部划分了一个独立的作业,一般为传入一段数据,去处理一段外部的服务, 服务执行后就通过事件函数返回了.
	 * 
	 * @param svc
	 */
	void biz(Application svc);

	/**
	 * 添加为业务svc节点，并指定一个事件处理器.<br />
	 * 在流程中时需注意,业务节点是一部划分了一个独立的作业,一般为传入一段数据,去处理一段外部的服务, 服务执行后就通过事件函数返回了.
	 * 
	 * @param svc
	 */
	void biz(Application svc, Callback plugin);

	/**
	 * 设置同步服务
	 * 
	 * @param synchronizer
	 */
	void setSynchronizer(NodeExecutionSync synchronizer);

	/**
	 * 开始一个分支块
	 */
	void andSplit();

	/**
	 * 结束一个分支块. <br />
	 * 结束当前分支块,需注意,这里并不能准确的查找到isSplit的标识,因为结束块允许中间添加其它的节点,只要能发现最近的split块,一定有一个合适的去处.
	 * 这里如果失败了,那么就可能写的流程有问题,要么变成了孤儿，要么对应错了等被编译拒绝了.
	 * 
	 */
	void andMerge();

	/**
	 * 开始一个多择一块.<br />
	 * 定义好了,将有条件的链接具体的分支块首节点,最后会进行一次编译,根据情况生成真真的路数. 条件的无效性,可以在流程编译期间,通过逻辑运算进行验证.
	 */
	void multiChoice();

	/**
	 * 判断当前节点是否已经有了这些属性在身
	 * 
	 * @param pattern
	 * @return
	 */
	boolean exists(Pattern pattern);

	/**
	 * 结束一个多择一块. <br />
	 * 要避免: 合并了一个没有分支前去的多择一块. 多分支内部未完成. <br />
	 * 这里如果失败了,那么就可能写的流程有问题,要么变成了孤儿，要么对应错了等被编译拒绝了.
	 */
	void smartMerge();

	/**
	 * 用在分支内的普通merge表示
	 */
	void xorMerge();

	/**
	 * 结束一个多选择块，等待最后到达的分支. <br />
	 * 用在分支内表示.
	 * 
	 */
	void exaMerge();

	/**
	 * 在自己内部分声明多实例子任务,这里是用的dataset集合传入的,setView设置为自身变量标识,littleView设置为小变量标识. 在每一个子流程道到达末尾后,都会去设置大变量的值.
	 * 
	 * @param id
	 * @param subFlowIds
	 * @param args
	 */
	void childrenMultiInstance(String id, String[] subFlowIds, String[] args);

	/**
	 * Same as the three-argument form, with an extra label.
	 */
	void childrenMultiInstance(String id, String label, String[] subFlowIds, String[] args);

	/**
	 * 延时选择，用于打节点的出口（终点）处。 用于标识当前执行的延时决策
	 */
	void deferredChoice();

	/**
	 * 在父级流程中请清理,当前节点,后续子节点的部分执行计划. 刚进入的时候,你还不知道后面是干什么的, <br />
	 * 所以这里并不能去掉没有进入的后面的子节点执行计划,如: 像签核一样的,只要职能通过后,就可以进行后续的流程了.
	 * 
	 * @param children
	 */
	void cancelChildren(Condition condition, String... children);

	/**
	 * 获取应用程序
	 * 
	 * @return
	 */
	Application getApplication();

	/**
	 * 获取回调程序
	 * 
	 * @return
	 */
	Callback getCallback();

	/**
	 * 结束标记：表示流程流出建构
	 * 
	 * @return
	 */
	Node end();

	/**
	 * 排他性的子流程执行器，当某个网点完成时，仅仅只清除自身即可，这样，可以不等待兄弟链中的执行器。
	 */
	void exitExclusive();

	/**
	 * 为触点添加事件监听器
	 * 
	 * @param event
	 * @param listener
	 */
	void listener(Event event, Listener listener);

	/**
	 * 是否为流程结束节点
	 * 
	 * @return
	 */
	boolean isEnd();

	/**
	 * 是否为流程开始节点
	 * 
	 * @return
	 */
	boolean isStart();

	/**
	 * 
	 * @return
	 */
	boolean hasInComings();

	/**
	 * Mirrors hasInComings for outgoing transitions.
	 */
	boolean hasOutGoings();

	/**
	 * Outgoing and incoming counts let callers check branch shape, for example that a split has
	 * more than one exit.
	 */
	int outGoingsCount();

	int inComingsCount();

	/**
	 * Inserts the given instruction into this node's command sequence.
	 */
	void insertCommand(Command current);

	/**
	 * Builders of this node's children, as built so far.
	 */
	NodeBuilder[] children();

	/**
	 * 设置异步块起始，
	 * 
	 * @param executor
	 * @param inputs
	 * @param outputs
	 */
	void asyncBegin(TaskExecutor executor, String[] inputs, String[] outputs);

	/**
	 * Takes one output mapping per element of outputs; the overload below takes a single mapping.
	 * method is passed through as an int.
	 */
	void asyncBegin(TaskExecutor executor, VariableMapping input, String[] vars, VariableMapping[] outputs, int method);

	/**
	 * 设置异步，
	 * 
	 * @param executor
	 * @param input
	 * @param vars
	 * @param output
	 * @param method
	 */
	void asyncBegin(TaskExecutor executor, VariableMapping input, String[] vars, VariableMapping output, int method);

	/**
	 * Closes the async block opened by asyncBegin on this node.
	 */
	void asyncEnd();

	/**
	 * Calls a sub-flow obtained through loader, passing vars in and reading outputs back.
	 */
	void call(SubFlowLoader loader, String[] vars, String[] outputs);

	/**
	 * Marks this node as the flow's start; isStart then reports it.
	 */
	void asStart();

	/**
	 * Marks this node as the flow's end; isEnd then reports it.
	 */
	void asEnd();
}
