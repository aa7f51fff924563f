/*
 * Script function lpad left-pads text with the first character of the second argument up to the
 * length given in the third. A null text counts as empty.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 在字符串左侧用指定字符填充到指定长度。
 *
 */
public class Lpad implements NativeFunction {

	@Override
	public String name() {

		return "lpad";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		final Object o = args[0];
		final CharSequence cs;
		if (o == null) {
			cs = "";
		} else if (o instanceof CharSequence) {
			cs = (CharSequence) o;
		} else {
			cs = o.toString();
		}
		final int len = ((Number) args[2]).intValue();
		// Text that is already long enough is returned unchanged, and padded text is returned as a
		// StringBuilder. For example, lpad("7", "0", 3) gives 007.
		if (len <= cs.length()) {
			return cs;
		}

		final char c = args[1].toString().charAt(0);
		final StringBuilder sb = new StringBuilder(len);
		for (int i = cs.length(); i < len; i++) {
			sb.append(c);
		}
		sb.append(cs);
		return sb;
	}
}
