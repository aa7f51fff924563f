package kd.ai.gai.flow.flow.core;

import java.util.List;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.script.context.Context;

/**
 * 执行器，
 * 
 * <p>
 * 执行器是节点的抽象，在系统中是执行队列的基本元素，称为信号体，一个信号体包含静态的节点数据（称为ProcessElement）和栈区、
 * 寄存器数据，再加上父子执行器可构成执行树，所以，可以通过私有成员clone来高效创建并发线程或函数并发、异步调用，
 * 因为栈和上下文数据已经存在于各自线程的栈区内，并且每个子执行均指定有独立的程序计数器，无需同步。
 * </p>
 * 
 * <p>
 * 普通指令只需要变更寄存器，但数据域区只需要变更赋值部分。
 * </p>
 * 
 *
 */
public interface Execution extends PropertyContainer, Context {

	/**
	 * 获取执行器标识
	 * 
	 * @return
	 */
	String getId();

	/**
	 * 定义对应执行的节点
	 * 
	 * @return
	 */
	ProcessElement getDefine();

	/**
	 * 获取运行时
	 * 
	 * @return
	 */
	FlowRuntime getRuntime();

	/**
	 * 在层次结构中获取父接口，根一般没有父
	 * 
	 * @return
	 */
	Execution getParent();

	/**
	 * 获取所有子接口
	 * 
	 * @return
	 */
	List<? extends Execution> getChildren();

	/**
	 * 获取最近一次执行的线路
	 * 
	 * @return
	 */
	String getPriorId();

	/**
	 * 获取最近一次的流程结点
	 * 
	 * @return
	 */
	String getPriorNodeId();

	/**
	 * 获取转移器信息，
	 * 
	 * @return
	 */
	String getTransitionId();

	/**
	 * 获取变量值
	 * 
	 * @param varName
	 * @return
	 */
	Object get(String varName);

	/**
	 * 获取变量值，
	 * 
	 * @param variable
	 * @return
	 */
	Object get(Variable variable);

	/**
	 * 重置变量，
	 * 
	 * @param variable
	 */
	void reset(Variable variable);

	/**
	 * 重置变量，
	 * 
	 * @param varName
	 */
	void reset(String varName);

	/**
	 * 清空变量，
	 * 
	 * @param variable
	 */
	void clear(Variable variable);

	/**
	 * 清空变量，
	 * 
	 * @param varName
	 */
	void clear(String varName);

	/**
	 * 设置变量值
	 * 
	 * @param varName
	 * @param value
	 * @return
	 */
	boolean set(String varName, Object value);

	/**
	 * 设置变量值，
	 * 
	 * @param variable
	 * @param value
	 */
	void set(Variable variable, Object value);

	/**
	 * 根据表达式查找变量
	 * 
	 * @param exp
	 * @return
	 */
	Variable find(String exp);

	/**
	 * 获取数据区
	 * 
	 * @return
	 */
	DataArea getMemory();

	/**
	 * 流程实例是否已经完成，
	 * 
	 * @return
	 */
	boolean isClosed();

	/**
	 * 流程是否正走至“加入”节点发生汇聚
	 * 
	 * @return
	 */
	boolean isBeforePartiallyCompleted();

	/**
	 * 流程是否开始处理节点
	 * 
	 * @return
	 */
	boolean isStarted();

	/**
	 * 是否业务已被调用
	 * 
	 * @return
	 */
	boolean isAppStarted();

	/**
	 * 终止当前及其子执行器
	 */
	void terminate();

	/**
	 * 挂起
	 */
	void suspend();

	/**
	 * 拉起
	 */
	void resume();

	/**
	 * 是否正在暂停或辍止
	 * 
	 * @return
	 */
	boolean isInterrupted();

	/**
	 * 执行器是否等待外部信号以继续
	 * 
	 * @return
	 */

	boolean isHalted();

	/**
	 * 不执行应用程序
	 */
	void ignoreBiz();

	/**
	 * 应用程序正常结束
	 */
	void completeBiz();

	/**
	 * 执行器结束，不会执行流程转移工作
	 */
	void stop();

	/**
	 * Reports an error thrown by the node's business application. restoreAppError below is the
	 * call for recovering from it.
	 */
	void appFailed(Throwable error);

	/**
	 * 恢复错误
	 */
	void restoreAppError();

	/**
	 * 获取当前指令
	 * 
	 * @return
	 */
	Command current();

	/**
	 * Instruction pointer of this execution. Per the interface comment, each child execution keeps
	 * its own counter, so concurrent children need no synchronization. Changing this to a shared
	 * counter would break that assumption.
	 */
	int getIp();
}
