package kd.ai.gai.flow.flow.core;

/**
 * 执行事件
 *
 */
public enum Event {
	// 子执行器创建
	ON_CREATED(2000000),
	// 准备就绪
	ON_READY(4000000),
	// 应用程序已启动
	ON_APP_STARTED(5000000),
	// 应用程序执行结束
	ON_APP_COMPLETED(8000000),
	// 子执行器开始执行
	ON_CHILDREN_STARTED(10000000),
	// 子执行器结束执行
	ON_CHILDREN_FINISHED(15000000),
	// 流程实例执行成功
	ON_COMPLETED(19000000),
	// 转移成功
	ON_TRANSFERRED(20000000),
	// 终止
	ON_TERMINATED(34000001),
	// 挂起
	ON_SUSPENED(27000002),
	// 拉起
	ON_RESUMED(32000000),
	;
	/**
	 * Addresses do not follow declaration order: ON_TERMINATED is 34000001 but ON_SUSPENED is
	 * 27000002. Sort events by address, not by ordinal.
	 */
	private int address;

	private Event(int address) {
		this.address = address;
	}

	public int getAddress() {
		return address;
	}

}
