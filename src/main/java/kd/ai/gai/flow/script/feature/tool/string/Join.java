/*
 * Script function join turns a collection or array into one string. Util.getIterator walks the
 * source, and each element, or the result of the optional resolve function for it, is appended.
 * The separator goes only between elements, and the result is a StringBuilder rather than a
 * String.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.util.Iterator;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.collection.Util;

/**
 * 把集合或数组中的元素组装为字符串。
 * 
 * <p>
 * P {@linkplain Object}&nbsp;collection [&nbsp;,&nbsp;{@linkplain String}&nbsp;separator [,
 * {@linkplain NativeFunction}&nbsp;resolve(&nbsp;{@linkplain Object}&nbsp;item
 * &nbsp;)&nbsp;]&nbsp;]<br>
 * R {@linkplain CharSequence}
 * </p>
 *
 */
public class Join implements NativeFunction {

	@Override
	public String name() {

		return "join";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		if (args.length >= 1) {
			final Object src = args[0];
			if (src == null) {
				return "";
			}
			// With one argument the separator is ", ". An explicit null separator means none, so
			// [a, b] with null gives ab.
			Object separator = args.length == 1 ? ", " : args[1];
			if (separator == null) {
				separator = "";
			}
			final Iterator<?> it = Util.getIterator(src);
			if (args.length <= 2) {
				return concat(separator, it);
			} else {
				// A null third argument falls back to plain joining, while a value that is not a
				// NativeFunction throws ClassCastException.
				final NativeFunction getter = (NativeFunction) args[2];
				if (getter == null) {
					return concat(separator, it);
				} else {
					return concat(separator, it, getter, ctx);
				}
			}
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}

	private static StringBuilder concat(final Object separator, final Iterator<?> it) {

		final StringBuilder s = new StringBuilder();
		boolean first = true;
		Object v;
		while (it.hasNext()) {
			if (first) {
				first = false;
			} else {
				s.append(separator);
			}
			v = it.next();
			// A null element adds nothing, but its separators stay, so [a, null, b] gives "a, ,
			// b".
			s.append(v == null ? "" : v);
		}
		return s;
	}

	private static StringBuilder concat(final Object separator, final Iterator<?> it, final NativeFunction getter,
			final ScriptContext ctx) {

		final StringBuilder s = new StringBuilder();
		boolean first = true;
		Object v;
		// One params array is reused and overwritten for every element, so a resolver that keeps
		// it only ever sees the latest item.
		final Object[] params = new Object[1];
		while (it.hasNext()) {
			if (first) {
				first = false;
			} else {
				s.append(separator);
			}
			params[0] = it.next();

			v = getter.call(ctx, params);
			s.append(v == null ? "" : v);
		}
		return s;
	}

	@Override
	public String toString() {

		// Differs from name(), which returns join.
		return "String.join";
	}
}
