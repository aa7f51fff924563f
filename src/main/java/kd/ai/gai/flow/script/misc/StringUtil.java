package kd.ai.gai.flow.script.misc;

import java.util.Collection;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean endsWith(CharSequence s, char c) {
		return s.length() > 0 && s.charAt(s.length() - 1) == c;
	}

	/**
	 * The items' texts separated by sep; a null item gives "null".
	 */
	public static String join(Collection<?> c, String sep) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : c) {
			if (!first) {
				sb.append(sep);
			}
			first = false;
			sb.append(o);
		}
		return sb.toString();
	}
}
