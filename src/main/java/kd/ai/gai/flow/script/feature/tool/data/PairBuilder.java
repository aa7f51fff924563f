/*
 * Script function "pair" that wraps its first two arguments in a Pair; extra arguments are
 * ignored.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.Pair;
import kd.ai.gai.flow.script.core.NativeFunction;

public final class PairBuilder implements NativeFunction {

	@Override
	public String name() {
		return "pair";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		Object a = args[0];
		Object b = args[1];
		return new Pair<>(a, b);
	}
}
