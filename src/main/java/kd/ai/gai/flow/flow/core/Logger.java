/*
 * Logging callbacks that receive the Execution involved, plus a Level enum whose priorities run
 * CONTROL 10, ERROR 7, WARN 5, INFO 1.
 */
package kd.ai.gai.flow.flow.core;

public interface Logger {

	public static enum Level {
		// 控制级，只限于流程开始时的输出
		CONTROL(10), ERROR(7), WARN(5), INFO(1);
		private int priority;

		private Level(int priority) {
			this.priority = priority;
		}

		public int getPriority() {
			return priority;
		}
	}

	void error(Execution ex, Throwable exception);

	void warn(Execution ex, Throwable exception);

	void info(Execution ex, String message);
}
