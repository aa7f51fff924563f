/*
 * Converts a number into upper-case Chinese money text for the script function capital. toString
 * rounds to two decimals and strips the sign, writes the integer part in four-digit groups through
 * append_16, append_8 and append_4, adds 元, then writes the two decimal digits with append_2. All
 * helpers append to one shared StringBuilder and check its last character to avoid a doubled 零, so
 * they must run in this order.
 */
package kd.ai.gai.flow.script.feature.tool.number;

import java.text.DecimalFormat;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.misc.StringUtil;
import kd.ai.gai.flow.untrans.IscAppUntrans;

/**
 * 将数字转换为大写人民币。
 *
 * <p>
 * P {@linkplain Object}&nbsp;obj<br>
 * R {@linkplain CharSequence}
 * </p>
 */
public class ToCapital implements NativeFunction {

	private static final String NAME = "capital";

	@Override
	public String name() {

		return NAME;
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		if (args.length == 1) {
			return toString(args[0]);
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}

	public static String toString(final Object v) {

		if (v == null) {
			return "";
		}
		// A non-number argument makes DecimalFormat throw IllegalArgumentException. Rounding is
		// half-even, so 2.125 gives 2.12.
		final DecimalFormat fm = new DecimalFormat("0.00");
		final String ss = fm.format(v);
		final StringBuilder capital = new StringBuilder();
		final String[] n;
		if (ss.startsWith("-")) {
			n = ss.substring(1).split("\\.");
			capital.append(IscAppUntrans.TO_CAPITAL_NEGATIVE);
		} else {
			n = ss.split("\\.");
		}
		final String s = n[0];
		// Integer parts over 16 digits return only the too-large message, and any negative prefix
		// already appended is dropped.
		if (s.length() <= 4) {
			append_4(s, capital);
		} else if (s.length() <= 8) {
			append_8(s, capital);
		} else if (s.length() <= 16) {
			append_16(s, capital);
		} else {
			return IscAppUntrans.TO_CAPITAL_TOO_LARGE;
		}
		capital.append('\u5143'); // 元
		append_2(n[1], capital);
		return capital.toString();
	}

	private static boolean append_16(final String n, final StringBuilder capital) {
		if ("0000000000000000".equals(n)) {
			return false;
		}
		// The low eight digits always go to append_8, and the remaining 1 to 8 digits pick
		// append_8 or append_4. For example, 1234567890 splits into 12 and 34567890.
		final int i = n.length() - 8;
		final String high = n.substring(0, i);
		final String low = n.substring(i);
		final boolean exists;
		if (high.length() > 4) {
			exists = append_8(high, capital);
		} else {
			exists = append_4(high, capital);
		}
		if (exists) {
			capital.append('\u4ebf'); // 亿
		} else {
			capital.append('\u96f6'); // 零
		}
		append_8(low, capital);
		return true;
	}

	private static boolean append_8(final String n, final StringBuilder capital) {
		if ("00000000".equals(n)) {
			return false;
		}
		final int i = n.length() - 4;
		final String high = n.substring(0, i);
		final String low = n.substring(i);
		// An all-zero upper group writes 零 in place of 万. This only happens when append_16 passes
		// a low part such as 00001234.
		if (append_4(high, capital)) {
			capital.append('\u4e07'); // 万
		} else {
			capital.append('\u96f6'); // 零
		}
		append_4(low, capital);
		return true;
	}

	/**
	 * Returns false and writes nothing for 0000, so each caller can choose between a unit and 零.
	 */
	private static boolean append_4(final String n, final StringBuilder capital) {
		if ("0000".equals(n)) {
			return false;
		}

		final char[] d = n.toCharArray();
		// offset right-aligns a short group against rank, so each digit takes the unit for its
		// place counted from the end.
		final int offset = IscAppUntrans.rank.length - d.length;
		int c;
		for (int i = 0; i < d.length; i++) {
			c = d[i] - '0';
			if (c == 0) {
				// Consecutive zeros collapse into one 零, including a 零 already left by an earlier
				// group.
				if (!StringUtil.endsWith(capital, '\u96f6')) {
					capital.append('\u96f6');
				}
			} else {
				capital.append(IscAppUntrans.digital[c]);
				capital.append(IscAppUntrans.rank[i + offset]);
			}
		}
		// A trailing 零 left by zeros at the end of a group is dropped. The length check keeps the
		// 零 of a lone 0, so 0 becomes 零元整 and -0.5 (负)零元伍角零分.
		if (StringUtil.endsWith(capital, '\u96f6') && n.length() > 1) {
			capital.delete(capital.length() - 1, capital.length());
		}
		return true;
	}

	private static void append_2(final String n, final StringBuilder capital) {
		if ("00".equals(n)) {
			capital.append('\u6574'); // 整
			return;
		}
		final char[] d = n.toCharArray();
		int c;
		for (int i = 0; i < d.length; i++) {
			c = d[i] - '0';
			if (c == 0) {
				if (!StringUtil.endsWith(capital, '\u96f6')) {
					capital.append('\u96f6');
				}
			} else {
				capital.append(IscAppUntrans.digital[c]);
				capital.append(IscAppUntrans.rank2[i]);
			}
		}

		// A zero last digit after a non-zero first digit leaves a trailing 零, and 分 is added after
		// it. So 0.50 ends in 零分.
		if (StringUtil.endsWith(capital, '\u96f6')) {
			capital.append('\u5206'); // 分
		}
	}
}
