/*
 * Chooses the FlowTrace for a runtime: DEBUG builds a new Performance tracer bound to that
 * runtime, while NONE returns the None.INS field.
 */
package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.flow.core.i.profile.None;
import kd.ai.gai.flow.flow.core.i.profile.Performance;

/**
 * 性能描述文件
 *
 */
public enum Profile {

	/**
	 * 调试模式（低性能）
	 */
	DEBUG {
		public FlowTrace getTrace(FlowRuntime runtime) {
			return new Performance(runtime);
		}
	},

	/**
	 * 正常运行
	 */
	NONE {
		public FlowTrace getTrace(FlowRuntime runtime) {
			return None.INS;
		}
	}

	;

	/**
	 * Each constant supplies its own body, so a new constant must implement this too.
	 */
	public abstract FlowTrace getTrace(FlowRuntime runtime);
}
