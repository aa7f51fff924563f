/*
 * Script function "queue" that returns a new QueueProxy holding the arguments after Util.prepare,
 * added in argument order.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.feature.tool.collection.Util;

public final class QueueBuilder implements NativeFunction {

	@Override
	public String name() {
		return "queue";
	}

	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		QueueProxy<Object> queue = new QueueProxy<>();
		for (Object e : Util.prepare(args))
			queue.add(e);
		return queue;
	}
}
