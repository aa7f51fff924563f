/*
 * Script function indexOf finds a search string within a String, StringBuilder or StringBuffer,
 * starting from an optional index. It returns -1 when the source is null.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 检索指定字符串在字符串中的位置。
 * 
 * <p>
 * P {@linkplain CharSequence}&nbsp;s, {@linkplain String}&nbsp;search [,
 * {@linkplain Integer}&nbsp;startIndex]<br>
 * R {@linkplain Integer}
 * </p>
 *
 */
public class IndexOf implements NativeFunction {

	@Override
	public String name() {

		return "indexOf";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		final Object v = args[0];
		// The search and start arguments are read before the null check, so a null search argument
		// throws NullPointerException even when the source is null.
		final String s = args[1].toString();
		// A negative start behaves like 0, and a start past the end returns -1, as String.indexOf
		// does.
		final int from = args.length < 3 ? 0 : ((Number) args[2]).intValue();

		if (v == null) {
			return -1;
		}

		if (v instanceof String) {
			return ((String) v).indexOf(s, from);
		} else if (v instanceof StringBuilder) {
			return ((StringBuilder) v).indexOf(s, from);
		} else if (v instanceof StringBuffer) {
			return ((StringBuffer) v).indexOf(s, from);
		} else {
			// Other CharSequence types throw with their class name.
			throw new UnsupportedOperationException(v.getClass().getName());
		}
	}
}
