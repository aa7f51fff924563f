/*
 * Script function HM formats a date as hour and minute on a 24-hour clock with the hour unpadded,
 * giving 9:05 or 14:45. Null gives an empty string.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import java.text.SimpleDateFormat;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * 把时间转换成“小时:分钟”的格式，如10:50、14:45等。
 * 
 * <p>P {@linkplain java.util.Date}</p>
 * <p>R {@linkplain String}</p>
 */
public class HourMinute implements NativeFunction {

	@Override
	public String name() {

		return "HM";
	}

	@Override
	public final Object call(final ScriptContext ctx, final Object[] args) {

		if (args.length == 1) {
			final Object v = args[0];
			if (v == null) {
				return "";
			}
			// A new formatter is built per call because SimpleDateFormat is not thread-safe. The
			// value must be a Date or Number, or format throws IllegalArgumentException.
			final SimpleDateFormat df = new SimpleDateFormat("H:mm");
			return df.format(v);
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}
}
