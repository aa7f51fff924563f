/*
 * Exception for the AI engine that carries a KDException ErrorCode, an optional code and one-time
 * data. Constructors without an explicit code use AI_ENGINE_EXCEPTION. Messages are cut by
 * StringUtil.trim with a limit of 8000.
 */
package kd.ai.gai.flow.except;

import kd.ai.gai.exception.ErrorCode;
import kd.ai.gai.exception.KDException;
import kd.ai.gai.flow.misc.StringUtil;

public class AiEngineException extends KDException {

	private static final long serialVersionUID = 1L;

	private String code;

	private String data;

	public AiEngineException() {
		super(new ErrorCode("AI_ENGINE_EXCEPTION", ""));
	}

	public AiEngineException(String message) {
		super(new ErrorCode("AI_ENGINE_EXCEPTION", StringUtil.trim(message, 8000)));
	}

	public AiEngineException(String code, String message, Throwable cause) {
		super(cause, new ErrorCode(code, StringUtil.trim(message, 8000)));
		// Only this constructor sets the code field, so getCode returns null after any other
		// constructor, even though the ErrorCode holds AI_ENGINE_EXCEPTION.
		this.code = code;
	}

	public AiEngineException(String message, Throwable cause) {
		super(cause, new ErrorCode("AI_ENGINE_EXCEPTION", StringUtil.trim(message, 8000)));
	}

	public AiEngineException(Throwable cause) {
		super(cause, new ErrorCode("AI_ENGINE_EXCEPTION", ""));
	}

	/**
	 * Data can be set only while it is still null, and a second call throws
	 * UnsupportedOperationException.
	 */
	public void setData(String data) {
		if (this.data == null) {
			this.data = StringUtil.trim(data, 8000);
		} else {
			throw new UnsupportedOperationException("DATA IS NOT NULL.");
		}
	}

	public String getData() {
		return this.data;
	}

	public String getCode() {
		return code;
	}

}
