package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.flow.core.plugin.Condition;

/**
 * 流程转移器，用于连接两个流程结点
 *
 * 
 */
public interface Transition extends ProcessElement {

	/**
	 * The type is set once per transition, when FlowBuilder.transition creates it.
	 */
	public static enum Type {
		/** 普通 */
		NORMAL,
		/** 错误纠正，表示只有出现异常时，从自身的步骤开始，找错误处理步骤 */
		ERROR,
		/** 补偿处理，表示正常执行完成后的回退处理，这样将视为子流程处理 */
		COMPENSATION,
		/** 重定向，从当前的步骤进行重置到目标步骤 */
		REDIRECT
	}

	/**
	 * 获取转移类型
	 * 
	 * @return
	 */
	Type getType();

	/**
	 * 获取流出结点
	 * 
	 * @return
	 */
	Node getSource();

	/**
	 * 获取流入结点
	 * 
	 * @return
	 */
	Node getTarget();

	/**
	 * 获取条件
	 * 
	 * @return
	 */
	Condition getCondition();

	boolean isBackward();

	boolean isRejected();

	/**
	 * The flag set through TransitionBuilder.setBoomerang.
	 */
	boolean isBoomerang();
}
