/*
 * Times each executed command and the whole run, reporting through ProfileLogger.REF. The
 * constructor logs the start, begin records the command and start time, end logs each step's
 * microseconds, and endFlow logs the total since construction.
 */
package kd.ai.gai.flow.flow.core.i.profile;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.FlowTrace;
import kd.ai.gai.flow.flow.core.ProfileLogger;
import kd.ai.gai.flow.flow.core.i.c.Command;

/**
 * <p>
 * <code>Performance</code>是一个命令执行的计时器。
 * </p>
 */
public final class Performance implements FlowTrace {

	private Command current;
	private long startTime;
	private long beginTime;
	private FlowRuntime runtime;

	public Performance(FlowRuntime runtime) {
		this.runtime = runtime;
		this.beginTime = System.nanoTime();
		ProfileLogger.REF.get().logBegin(runtime);
	}

	@Override
	public FlowTrace clone() {
		return new Performance(runtime);
	}

	@Override
	public void begin(Execution e) {
		this.current = e.current();
		this.startTime = System.nanoTime();
	}

	@Override
	public boolean end(Execution e, boolean success) {
		long endTime = System.nanoTime();
		// Clamped at zero so a negative difference is never logged; e.g. 2,500,000 ns is reported
		// as 2500us after the division.
		long elapsed = Math.max(0, endTime - startTime);
		String message = e + ": \t" + current + ", " + elapsed / 1000 + "us.";
		ProfileLogger.REF.get().logExecute(e, message, success);
		// Timing never asks the controller to interrupt.
		return false;
	}

	@Override
	public void endFlow() {
		long now = System.nanoTime();
		String message = "total: " + (now - beginTime) / 1000 + " us.";
		ProfileLogger.REF.get().logEnd(runtime, message);
	}

}
