/*
 * Script function "asList" that copies the arguments after Util.prepare, in order, into a new
 * ArrayList.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.collection.Util;

public final class ListBuilder implements NativeFunction {

	@Override
	public String name() {
		return "asList";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		// No arguments gives an empty list without calling Util.prepare.
		if (args.length == 0) {
			return new ArrayList<Object>();
		}
		Object[] buffer = Util.prepare(args);
		return addToList(buffer);
	}

	private List<Object> addToList(Object[] buffer) {
		// Sized exactly to the prepared element count.
		ArrayList<Object> list = new ArrayList<>(buffer.length);
		for (Object v : buffer) {
			list.add(v);
		}
		return list;
	}

	public String toString() {
		return "Data.asList()";
	}
}
