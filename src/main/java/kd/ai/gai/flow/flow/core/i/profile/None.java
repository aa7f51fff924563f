/*
 * A no-op trace for when debugging isn't supported. Begin and endFlow do nothing, end never asks
 * for interruption, and cloning returns the shared INS instance.
 */
package kd.ai.gai.flow.flow.core.i.profile;

import kd.ai.gai.flow.flow.core.Execution;
import kd.ai.gai.flow.flow.core.FlowTrace;

/**
 * <p>
 * 不支持调试时，用这个类作为缺省实现
 * </p>
 */
public class None implements FlowTrace {

	public static final None INS = new None();

	@Override
	public FlowTrace clone() {
		return INS;
	}

	@Override
	public void begin(Execution e) {
		// 不操作，NOP单Element
	}

	@Override
	public boolean end(Execution e, boolean success) {
		return false;
	}

	@Override
	public void endFlow() {
		// 不操作，NOP单element
	}

}
