package kd.ai.gai.flow.flow.core;

import java.util.List;
import java.util.Map;

import kd.ai.gai.flow.script.context.Context;

/**
 * 流程实例，提供给外直接获取和设置数据。
 *
 */
public interface FlowRuntime extends PropertyContainer, Context {

	/**
	 * Values reported by getState. Waiting covers instances whose nodes wait for an external
	 * signal delivered through signal().
	 */
	public static enum State {
		Created, Running, Waiting, Suspended, Closed, Terminated
	}

	/**
	 * 获取流程实例的运行状态
	 * 
	 * @return
	 */
	State getState();

	/**
	 * 获取流程实例的标识
	 * 
	 * @return
	 */
	String getId();

	/**
	 * 获取流程实例所对应的流程模型
	 * 
	 * @return
	 */
	Flow getFlow();

	/**
	 * 流程实例是否已经完成，
	 * 
	 * @return
	 */
	boolean isClosed();

	/**
	 * 是否正在暂停或终止
	 * 
	 * @return
	 */
	boolean isInterrupted();

	/**
	 * 表示对外可执行状态
	 * 
	 * @return
	 */
	boolean isStarted();

	/**
	 * 表示对外可处理的等待状态
	 * 
	 * @return
	 */
	boolean isRunning();

	/**
	 * 设置流程变量（全局），
	 * <p>
	 * 如果变量被数据己装，不可使用
	 * </p>
	 * 
	 * @param varName
	 * @param value
	 * @return
	 */
	boolean set(String varName, Object value);

	/**
	 * 设置流程变量（全局），
	 * 
	 * <p>
	 * 如果变量被数据己装，不可使用
	 * </p>
	 * 
	 * @param variable
	 * @param value
	 */
	void set(Variable variable, Object value);

	/**
	 * 获取变量值
	 * 
	 * @param varName
	 * @return
	 */
	Object get(String varName);

	/**
	 * 外部直接调用流程，执行其结构中的任务。
	 * 
	 * @param parameters
	 */
	void execute(Object... parameters);

	/**
	 * 流程预启动，只做启动（init语句）的准备工作，
	 * 
	 * @param parameters
	 */
	void prepare(Object[] parameters);

	/**
	 * 发送外部信号以激活处于等待状态的节点。
	 * 
	 * @param signal
	 */
	void signal(String signal);

	/**
	 * 异常调用流程，执行某个结构中的任务
	 * 
	 * @param name
	 * @param parameter
	 * @return
	 */
	boolean prepare(String name, Object parameter);

	/**
	 * 注入变量
	 * 
	 * @param varName
	 * @param value
	 * @return
	 */
	boolean inject(String varName, Object value);

	/**
	 * 恢复挂起的流程实例
	 */
	void resume();

	/**
	 * 获取输出结果
	 * 
	 * @return
	 */
	List<?> getOutput();

	/**
	 * 获取对应的流程执行器
	 * 
	 * @return
	 */
	Execution getExecution(String priorId);

	/**
	 * 设置性能指标
	 * 
	 * @param profile
	 */
	void setProfile(Profile profile);

	/**
	 * 获取性能指标
	 * 
	 * @return
	 */
	Profile getProfile();

	/**
	 * 设置流程追踪器
	 * 
	 * @param trace
	 */
	void setFlowTrace(FlowTrace trace);

	/**
	 * 获取流程追踪器
	 * 
	 * @return
	 */
	FlowTrace getFlowTrace();

	/**
	 * 获取流程执行计数器
	 * 
	 * @return
	 */
	int getCounter();

	/**
	 * 是否暂停
	 * 
	 * @return
	 */
	boolean isSuspended();

	/**
	 * 是否终止了
	 * 
	 * @return
	 */
	boolean isTerminated();

	/**
	 * 终止流程实例
	 */
	void terminate();

	/**
	 * 暂停流程实例，以方便后续的检查或修改
	 */
	void suspend();

	/**
	 * 流程失败，
	 */
	void failed();

	/**
	 * 获取引擎（流程）内部服务
	 * 
	 * @return
	 */
	EnactmentService getService();

	/**
	 * 获取根执行器
	 * 
	 * @return
	 */
	Execution getRootExecution();

	/**
	 * Serialized form of the instance. Flow.fromJson turns such a map back into a runtime of the
	 * same model.
	 */
	Map<String, Object> toJson();

	/**
	 * Error held by the instance, for callers to read after a run ends.
	 */
	Throwable getError();

	/**
	 * 获取下一个流程处理器（流程指令器）
	 * 
	 * @return
	 */
	Execution getNext();

	/**
	 * 获取最后一个流程执行器
	 * 
	 * @return
	 */
	Execution getLastExecution();

	/**
	 * 查找流程执行器，找出最后和最先进入的执行器
	 * 
	 * @param node
	 * @return
	 */
	List<Execution> findExecution(Node node);

	/**
	 * Logging threshold. Logger.Level priorities are CONTROL 10, ERROR 7, WARN 5 and INFO 1.
	 */
	void setLoggerLevel(Logger.Level level);

	Logger.Level getLoggerLevel();

	/**
	 * True when no executions remain queued for processing.
	 */
	boolean queueIsEmpty();

	/**
	 * Startup values are varargs; a call with no arguments passes a zero-length array.
	 */
	void setStartup(String... values);

	/**
	 * Root data area of the instance; per DataArea.getParent, the root normally has no parent.
	 */
	DataArea getRootMemory();

}
