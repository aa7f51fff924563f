package kd.ai.gai.flow.script.feature.control.loop.it;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.feature.control.loop.DebuggableLoop;

/**
 * for (init; condition; step) body: the value is the body's last value.
 */
public final class ForImpl extends DebuggableLoop implements Evaluator {

	private final Object init, step;

	public ForImpl(final Object condition, final Object init, final Object body, final Object step, final int line) {
		super(condition, body, line);
		this.init = init;
		this.step = step;
	}

	@Override
	public Object eval(final ScriptContext ctx) {
		Object value = null;
		for (Util.eval(ctx, init); Util.test(getCondition(ctx), ctx); Util.eval(ctx, step)) {
			// Every round checks the timeout, cancellation and memory, as a call does.
			((LifeScriptContext) ctx).checkTimeout();
			value = Util.eval(ctx, getBody(ctx));
			// continue is taken here and the loop goes on; break ends it; return ends it and
			// leaves its signal to the enclosing statements.
			if (Util.takeBreak(ctx)) {
				break;
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return "for";
	}
}
