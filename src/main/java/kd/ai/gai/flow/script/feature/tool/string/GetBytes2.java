/*
 * Script function getBytes2 returns raw bytes for a string or BinaryString argument. Null stays
 * null, and a BinaryString yields its own bytes, ignoring any charset argument. Other CharSequence
 * values are encoded in the given charset, or in UTF-8 by default.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.UnsupportedEncodingException;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.data.BinaryString;

/**
 * 返回字符串对应的二进制数组。和GetBytes的区别在于，null返回null，BinaryString类型直接返回其字节数组，只支持字符串和BinaryString。
 * 
 * <p>
 * P {@linkplain Object}&nbsp;v [, {@linkplain String}&nbsp;charset]<br>
 * R {@linkplain Object}
 * </p>
 *
 */
public class GetBytes2 implements NativeFunction {

	private static final String NAME = "getBytes2";

	@Override
	public String name() {

		return NAME;
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {
		final Object v = args[0];
		if (v == null) {
			return null;
		}
		if (v instanceof BinaryString) {
			return ((BinaryString) v).getBytes();
		} else if (v instanceof CharSequence) {
			// Arguments beyond the second are ignored. When there are exactly two, the second is
			// cast to String.
			final String charset = args.length == 2 ? (String) args[1] : "UTF-8";
			try {
				return v.toString().getBytes(charset);
			} catch (final UnsupportedEncodingException e) {
				throw CommonError.INVALID_CHARSET.create(e, charset);
			}
		} else {
			// Any other type, such as a number, is rejected with UnsupportedOperationException
			// naming its simple class name instead of being converted to text.
			throw new UnsupportedOperationException(String.format(ResManager.loadKDString("args[0] 的类型是：%s", "GetBytes2_1", "isc-iscb-util"), v.getClass().getSimpleName()));
		}
	}
}
