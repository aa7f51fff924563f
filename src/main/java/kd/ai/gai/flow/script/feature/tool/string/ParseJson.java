/*
 * Script function ParseJson parses JSON text with Script.parseJson. It returns null for a null or
 * empty string.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.script.Script;
import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * Convert json string to object(Map, List).
 * 
 * <p>
 * P {@linkplain String}&nbsp;json<br>
 * R {@linkplain Object}
 * </p>
 *
 */
public class ParseJson implements NativeFunction {

	@Override
	public String name() {

		return "ParseJson";
	}

	@Override
	public Object call(final ScriptContext ctx, final Object[] args) {

		final Object o = args[0];
		if (o == null) {
			return null;
		}
		if (o instanceof CharSequence) {
			final String s = o.toString();
			return s.length() == 0 ? null : Script.parseJson(s);
		}
		// Arguments that are not text, such as an already parsed Map, are rejected with their
		// class name and value instead of being passed through.
		throw new IllegalArgumentException(
				String.format(ResManager.loadKDString("类型：%1$s；值：%2$s", "ParseJson_2", "isc-iscb-util"), o.getClass().getName(), o));
	}
}
