/*
 * Script function left returns the first len characters of a CharSequence.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 返回字符串开头第1个参数指定的个数的字符。
 * 
 * <p>
 * P {@linkplain CharSequence}&nbsp;s, {@linkplain Integer}&nbsp;len<br>
 * R {@linkplain String}
 * </p>
 *
 */
public class Left implements NativeFunction {

	@Override
	public String name() {

		return "left";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		final CharSequence cs = (CharSequence) args[0];
		final int len = ((Number) args[1]).intValue();
		// For hello and 2 the result is he. When len reaches the length, the original object is
		// returned rather than a String copy.
		if (len >= cs.length()) {
			return cs;
		} else {
			return cs.subSequence(0, len).toString();
		}
	}
}
