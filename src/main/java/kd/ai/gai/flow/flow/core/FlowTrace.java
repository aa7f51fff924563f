package kd.ai.gai.flow.flow.core;

/**
 * 流程追踪器，流程在解释执行时，会不间断的调用此接口类实例来记录流程执行时的细腻信包，如：执行的节点、转移路线、已运等。
 *
 */
public interface FlowTrace {

	/**
	 * 开始执行指令
	 * 
	 * @param exe
	 */
	void begin(Execution exe);

	/**
	 * 结束执行指令
	 * 
	 * @param exe
	 * @param success
	 * @return
	 */
	boolean end(Execution exe, boolean success);

	/**
	 * 结束流程
	 */
	void endFlow();

	/**
	 * 克隆对象
	 * 
	 * @return
	 */
	FlowTrace clone();
}
