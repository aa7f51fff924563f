/*
 * Drives a runtime by popping executions one at a time and running each one's commands, with the
 * trace told before and after every command. The trace's endFlow runs even when an exception
 * escapes. After that, any error recorded in the runtime is cleared and rethrown to the caller.
 */
package kd.ai.gai.flow.flow.core.i.runtime;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.flow.core.FlowTrace;

/**
 * <p>
 * 这是一个流程运行时调度器的实现。
 * </p>
 */
public final class ControllerImpl {

	public static void execute(RuntimeImpl runtime) {
		runtime.resetError();

		FlowTrace profile = runtime.getFlowTrace();
		try {
			execute(runtime, profile);
			runtime.setStopped(true);
		} finally {
			runtime.setStopped(false);
			profile.endFlow();
		}

		// Reached only when the run returned normally; an escaping exception skips this check.
		checkError(runtime);
	}

	/**
	 * 内部方法实现，有错误时抛出
	 *
	 * @param runtime
	 *            运行时上下文
	 */
	private static void checkError(RuntimeImpl runtime) {
		Throwable e = runtime.getError();
		if (e != null) {
			runtime.popError();// 抛出去的时候，就认为被当前的调用方处理了
			throw D.e(e);
		}
	}

	/**
	 * &nbsp;内部方法实现，依次执行运行时中的Execution
	 *
	 * @param runtime
	 *            运行时上下文
	 * @param profile
	 *            执行跟踪器
	 */
	private static void execute(RuntimeImpl runtime, FlowTrace profile) {
		for (ExecutionImpl e = runtime.pop(); e != null; e = runtime.pop()) {
			boolean interrupted = execute(runtime, profile, e);
			if (interrupted) {
				runtime.setStopped(false);
				break;
			}
		}
	}

	/**
	 * &nbsp;内部方法实现，执行单个Execution的命令。
	 *
	 * @param runtime
	 *            运行时上下文
	 * @param profile
	 *            执行跟踪器
	 * @param e
	 *            要执行的Execution
	 * @return true，表示发生中断；false，成功执行
	 */
	private static boolean execute(RuntimeImpl runtime, FlowTrace profile, ExecutionImpl e) {
		Throwable error;
		boolean success, interrupted, isContinue;
		while (e.getIp() >= 0) {
			error = runtime.getError();

			profile.begin(e);

			success = false;
			interrupted = false;
			isContinue = false;
			try {
				isContinue = e.execute();
				Throwable error2 = runtime.getError();
				// Counts as success when no error is set, or when the error is the same one that
				// was present before this command, so an earlier error isn't charged to this step.
				success = error2 == null || error == error2;
			} finally {
				// Placed in finally so the trace sees the end of the step even if execute throws,
				// with success still false.
				interrupted = profile.end(e, success);
			}

			// An execution that stops ends the loop before the trace's interrupt request is
			// checked.
			if (!isContinue) {
				break;
			}

			if (interrupted) {
				return true; // 跟踪器要求中断
			}
		}

		return false;
	}

}
