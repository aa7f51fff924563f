/*
 * Supplies TraceManager with its on/off switch, id generator, user name and item sink. INSTANCE
 * starts with a no-op implementation, under which tracing is off, so the trace and run entry
 * points simply invoke the task.
 */
package kd.ai.gai.flow.trace;

import kd.ai.gai.flow.script.misc.Const;

public interface TraceOutput {

	/**
	 * 默认实现：不开启跟踪，不做任何记录
	 */
	Const<TraceOutput> INSTANCE = new Const<>(new TraceOutput() {
		@Override
		public void save(TraceItem unit) {
		}

		@Override
		public boolean isTraceEnabled() {
			return false;
		}

		@Override
		public long newId() {
			// A 0 result also makes TraceInfo's fallback return 0, and it leaves defId at 0 for
			// items.
			return 0L;
		}

		@Override
		public String getUserName() {
			return null;
		}

		@Override
		public boolean isHttpTraceEnabled(String url) {
			return false;
		}
	});

	void save(TraceItem unit);

	boolean isTraceEnabled();

	long newId();

	String getUserName();

	boolean isHttpTraceEnabled(String url);

}
