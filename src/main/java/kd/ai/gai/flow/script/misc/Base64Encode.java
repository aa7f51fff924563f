package kd.ai.gai.flow.script.misc;

import java.util.Base64;

import javax.script.ScriptContext;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * <p>P byte[]|{@linkplain String}&nbsp;v (text is taken as UTF-8)<br>R {@linkplain String}
 * Base64, or null for null</p>
 */
public class Base64Encode implements NativeFunction {

	@Override
	public String name() {
		return "Base64Encode";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object v = args[0];
		if (v == null) {
			return null;
		}
		byte[] b = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(D.UTF_8);
		return Base64.getEncoder().encodeToString(b);
	}
}
