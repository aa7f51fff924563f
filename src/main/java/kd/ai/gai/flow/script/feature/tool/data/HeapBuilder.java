/*
 * Script function "heap" that returns a new HeapProxy filled with the arguments after
 * Util.prepare.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.collection.Util;

public final class HeapBuilder implements NativeFunction {

	@Override
	public String name() {
		return "heap";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		HeapProxy heap = new HeapProxy();
		for (Object e : Util.prepare(args))
			heap.add((Comparable<Object>) e);
		return heap;
	}
}
