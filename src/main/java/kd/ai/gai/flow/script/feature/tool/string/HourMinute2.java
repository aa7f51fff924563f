/*
 * Script function HHMM formats a date as two-digit 24-hour hour and minute, so 9:05 becomes 09:05.
 * Null gives an empty string.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.text.SimpleDateFormat;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 把时间转换成“HH:mm”的格式，小时不足两位时补零，如09:05。
 *
 */
public class HourMinute2 implements NativeFunction {

	@Override
	public String name() {

		return "HHMM";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		if (args.length == 1) {
			final Object v = args[0];
			if (v == null) {
				return "";
			}
			// Differs from HM only in the HH pattern, which pads the hour.
			final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			return df.format(v);
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}
}
