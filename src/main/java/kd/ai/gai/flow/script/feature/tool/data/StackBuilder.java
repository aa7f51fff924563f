/*
 * Script function "stack" that returns a new StackProxy, adding the arguments after Util.prepare
 * in argument order.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.collection.Util;

public final class StackBuilder implements NativeFunction {

	@Override
	public String name() {
		return "stack";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		StackProxy<Object> stack = new StackProxy<>();
		for (Object e : Util.prepare(args))
			stack.add(e);
		return stack;
	}
}
