/*
 * Script function PseudoBase64Decode decodes its text argument with PseudoBase64.decode. Null
 * becomes an empty string.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.encoding.PseudoBase64;

/**
 * PseudoBase64解码。
 * 
 * <p>P {@linkplain String}<br>R {@linkplain String}</p>
 *
 */
public class PseudoBase64Decode  implements NativeFunction {

	@Override
	public String name() {
		// name() delegates to toString(), so both report PseudoBase64Decode and change together.
		return toString();
	}

	@Override
	public String toString() {
		return "PseudoBase64Decode";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		final CharSequence s = (CharSequence) args[0];
		return s == null ? "" : PseudoBase64.decode(s.toString());
	}

}
