package kd.ai.gai.flow.trace;

// 子类覆盖 run 或 invoke 之一
public abstract class TraceTask {
	/**
	 * If neither method is overridden, invoke throws; a subclass that overrides only run makes
	 * invoke return null.
	 */
	public void run() {
		throw new UnsupportedOperationException("TODO"); // 需由子类覆盖
	}

	public Object invoke() {
		run();
		return null;
	}
}
