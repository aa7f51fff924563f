/*
 * Script function "set" that builds a HashSet from the arguments after Util.prepare. It drops
 * nulls and passes the rest through Numeric.normalize before adding.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.HashSet;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.collection.Util;
import kd.ai.gai.flow.script.util.Numeric;

public final class SetBuilder implements NativeFunction {

	@Override
	public String name() {
		return "set";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		if (args.length == 0) {
			return new HashSet<>();
		}
		Object a = args[0];
		// A lone number is an initial capacity, not an element, so set(10) gives an empty set;
		// with no arguments the set is also empty.
		if (args.length == 1 && a instanceof Number) {
			return new HashSet<>(((Number) a).intValue());
		} else {
			Object[] buffer = Util.prepare(args);
			buffer = Util.excludeNulls(buffer);
			Numeric.normalize(buffer);
			return addToSet(buffer);
		}
	}

	private HashSet<Object> addToSet(Object[] buffer) {
		HashSet<Object> set = new HashSet<>(buffer.length);
		for (Object v : buffer) {
			set.add(v);
		}
		return set;
	}

	public String toString() {
		return "new Set()";
	}
}
