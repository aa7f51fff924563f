/*
 * Script function getBytes turns its first argument into text with ToString.toString and encodes
 * it in the named charset. It uses UTF-8 when only one argument is given.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.io.UnsupportedEncodingException;

import javax.script.ScriptContext;

import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 返回字符串对应的二进制数组。
 * 
 * <p>
 * P {@linkplain Object}&nbsp;v [, {@linkplain String}&nbsp;charset]<br>
 * R {@linkplain Object}
 * </p>
 *
 */
public class GetBytes implements NativeFunction {

	private static final String NAME = "getBytes";

	@Override
	public String name() {

		return NAME;
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		if (args.length <= 2) {
			final Object v = args[0];
			// The second argument must be a String charset name. An unknown name is reported as
			// CommonError.INVALID_CHARSET wrapping the UnsupportedEncodingException.
			final String charset = args.length == 2 ? (String) args[1] : "UTF-8";
			try {
				return ToString.toString(v).getBytes(charset);
			} catch (final UnsupportedEncodingException e) {
				throw CommonError.INVALID_CHARSET.create(e, charset);
			}
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}
}
