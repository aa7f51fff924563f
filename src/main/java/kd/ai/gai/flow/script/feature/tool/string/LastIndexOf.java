/*
 * Script function lastIndexOf returns the last position of a search string in a String,
 * StringBuilder or StringBuffer. It searches backwards from an optional index and returns -1 when
 * the source is null.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 指定字符串在字符串中的最后一次出现的位置。
 * 
 * <p>
 * P {@linkplain CharSequence}&nbsp;s, {@linkplain String}&nbsp;search [,
 * {@linkplain Integer}&nbsp;startIndex]<br>
 * R {@linkplain Integer}
 * </p>
 *
 */
public class LastIndexOf implements NativeFunction {

	@Override
	public String name() {

		return "lastIndexOf";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		final Object v = args[0];
		final String s = args[1].toString();
		// -1 marks a missing start, so an explicit -1 also searches the whole text. For abab and
		// ab, start 1 gives 0 and no start gives 2.
		final int from = args.length < 3 ? -1 : ((Number) args[2]).intValue();

		if (v == null) {
			return -1;
		}

		if (v instanceof String) {
			if (from == -1) {
				return ((String) v).lastIndexOf(s);
			} else {
				return ((String) v).lastIndexOf(s, from);
			}
		} else if (v instanceof StringBuilder) {
			if (from == -1) {
				return ((StringBuilder) v).lastIndexOf(s);
			} else {
				return ((StringBuilder) v).lastIndexOf(s, from);
			}
		} else if (v instanceof StringBuffer) {
			if (from == -1) {
				return ((StringBuffer) v).lastIndexOf(s);
			} else {
				return ((StringBuffer) v).lastIndexOf(s, from);
			}
		} else {
			// Other CharSequence types throw UnsupportedOperationException naming their class.
			throw new UnsupportedOperationException(v.getClass().getName());
		}
	}
}
