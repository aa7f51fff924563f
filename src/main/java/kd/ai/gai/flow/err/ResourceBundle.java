/*
 * Defines the error entry kinds that bundle interfaces declare, plus their shared Entry base.
 * Entry keeps a message template and the bundle class owning the constant. innerCreate formats the
 * template through Util, looks up the entry's code and builds an IscBizException with an optional
 * cause. E and C create exceptions, X converts any throwable into a runtime exception, and T only
 * formats text.
 */
package kd.ai.gai.flow.err;

import java.util.Arrays;

import kd.ai.gai.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.ai.gai.flow.except.IscBizException;

/**
 * 错误消息包接口
 *
 */
public interface ResourceBundle {

	/**
	 * 
	 * 检查型异常元素
	 *
	 */
	public static final class E extends Entry {

		public E(MultiLangEnumBridge message,Class<? extends ResourceBundle> errorBundle) {
			super(message,errorBundle);
		}

		public IscBizException create(Throwable e, String... params) {
			// The check runs only when assertions are enabled; otherwise a null cause gives an
			// exception with no cause.
			assert e != null;
			return innerCreate(e, params);
		}

	}

	/**
	 * 
	 * 非检查型异常元素
	 *
	 */
	public final static class X extends Entry {

		public X(MultiLangEnumBridge message,Class<? extends ResourceBundle> errorBundle) {
			super(message,errorBundle);
		}

		/**
		 * A null cause is a coding error, an Error is rethrown, and runtime exceptions come back
		 * unchanged so they keep their own codes.
		 */
		public RuntimeException wrap(Throwable e) {
			if (e == null) {
				throw CodingError.CAUSE_ERROR_IS_EMTPY.create();
			} else if (e instanceof IscBizException) {
				return (IscBizException) e;
			} else if (e instanceof RuntimeException) {
				return (RuntimeException) e;
			} else if (e instanceof Error) {
				throw (Error) e;
			} else {
				// Only checked throwables reach this line, and the cause's message fills the
				// template's single placeholder.
				return innerCreate(e, e.getMessage());
			}
		}

	}

	/**
	 * 
	 * 纯消息元素
	 *
	 */
	public final static class C extends Entry {
		public C(MultiLangEnumBridge message,Class<? extends ResourceBundle> errorBundle) {
			super(message,errorBundle);
		}

		public IscBizException create(String... params) {
			return innerCreate(null, params);
		}

	}

	/**
	 * 错误元素
	 *
	 */
	public final static class T extends Entry {
		public T(MultiLangEnumBridge message,Class<? extends ResourceBundle> errorBundle) {
			super(message,errorBundle);
		}

		/**
		 * 转义错误消息
		 * 
		 * @param params 消息参数
		 * @return 转义的消息
		 */
		public String transfer(String... params) {
			return Util.transfer(this, params);
		}
		
	}

	public abstract static class Entry {
		/**
		 * 消息
		 */
		private MultiLangEnumBridge message;

		/**
		 * 错误元素所属的错误消息包类
		 */
		private Class<? extends ResourceBundle> errorBundle;

		protected Entry(MultiLangEnumBridge message,Class<? extends ResourceBundle> errorBundle) {
			this.message = message;
			this.errorBundle = errorBundle;
		}

		public String getMessage(){
			return message.loadKDString();
		}

		/**
		 * 获取错误元素所属的错误消息包类类型
		 * 
		 * @return 错误元素所属的错误消息包类类型
		 * @see #errorBundle
		 */
		public Class<? extends ResourceBundle> getErrorBundle() {
			return errorBundle;
		}

		@Override
		public String toString() {
			return message.loadKDString();
		}

		/**
		 * 创建IscBizException
		 * 
		 * @param cause  异常根源
		 * @param params 消息格式化参数
		 * @return 新建的运行期异常
		 */
		protected final IscBizException innerCreate(Throwable cause, String... params) {
			// Extra params are ignored by String.format, and too few throw
			// MissingFormatArgumentException.
			String message = Util.transfer(this, params);

			// 内层编码
			String code = Util.getCode(this);

			IscBizException e = new IscBizException(code, message, cause);
			StackTraceElement[] original = e.getStackTrace();
			// 去除两层内部栈帧
			e.setStackTrace(Arrays.copyOfRange(original, 2, original.length));

			return e;
		}

	}
}
