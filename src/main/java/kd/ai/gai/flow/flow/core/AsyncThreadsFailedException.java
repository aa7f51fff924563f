/*
 * Exception with the fixed message "AsyncThreadsFailed", built on IscBizException and taking no
 * arguments.
 */
package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.except.IscBizException;

public class AsyncThreadsFailedException extends IscBizException {

	private static final long serialVersionUID = -5680477943094522204L;

	public AsyncThreadsFailedException() {
		super("AsyncThreadsFailed");
	}

}
