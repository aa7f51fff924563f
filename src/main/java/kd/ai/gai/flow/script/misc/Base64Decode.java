package kd.ai.gai.flow.script.misc;

import java.util.Base64;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * <p>P {@linkplain String}&nbsp;base64<br>R {@linkplain String} the decoded bytes as UTF-8 text,
 * or null for null</p>
 */
public class Base64Decode implements NativeFunction {

	@Override
	public String name() {
		return "Base64Decode";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object v = args[0];
		if (v == null) {
			return null;
		}
		return new String(Base64.getDecoder().decode(v.toString()), D.UTF_8);
	}
}
