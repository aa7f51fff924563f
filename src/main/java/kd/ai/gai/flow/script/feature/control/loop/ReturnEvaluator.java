/*
 * Runtime form of return: each evaluation reads the held expression through the container,
 * evaluates it with Util.evalList, sets the context signal to Integer.MAX_VALUE and returns the
 * value.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.feature.control.advanced.DebuggableContainer;

final class ReturnEvaluator extends DebuggableContainer implements Evaluator {

	ReturnEvaluator(final Object result, final int line) {
		super(result, line);
	}

	@Override
	public Object eval(final ScriptContext ctx) {
		// The value is computed before the signal is set, so if evaluation throws, the signal is
		// not set.
		final Object value = Util.evalList(ctx, super.getBody(ctx));
		Util.setSignal(ctx, Integer.MAX_VALUE);
		return value;
	}

	@Override
	public String toString() {
		// A bare return prints as just "return".
		return super.directGetBody() == null ? "return" : ("return " + super.directGetBody());
	}
}
