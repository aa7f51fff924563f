package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.encoding.Encoding;

/**
 * Encode text for use in HTML.
 * 
 * <p>
 * P {@linkplain String}&nbsp;text<br>
 * R {@linkplain String}
 * </p>
 *
 */
public class HTMLEncode implements NativeFunction {

	@Override
	public String name() {

		return "HTMLEncode";
	}

	@Override
	public final String call(final ScriptContext ctx, final Object[] args) {

		if (args.length == 1) {
			final Object o = args[0];
			// Null gives null rather than encoded text. Other objects are encoded from their
			// toString().
			if (o == null) {
				return null;
			}
			return Encoding.encodeHTML(o.toString());
		} else {
			throw new IllegalArgumentException("args.length is " + args.length);
		}
	}
}
