/*
 * Runtime form of break: each evaluation goes through the inherited container with the context,
 * then sets the context signal to 1 and returns null.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.feature.control.advanced.DebuggableContainer;

final class BreakEvaluator extends DebuggableContainer implements Evaluator {
	BreakEvaluator(final int line) {
		super("break", line);
	}

	@Override
	public Object eval(final ScriptContext ctx) {
		// The result is discarded; the call is made only for what getBody does with the context.
		super.getBody(ctx);
		// Signal 1 marks break, unlike -1 for continue and Integer.MAX_VALUE for return in this
		// package.
		Util.setSignal(ctx, 1);
		return null;
	}

	@Override
	public String toString() {
		return "break";
	}
}
