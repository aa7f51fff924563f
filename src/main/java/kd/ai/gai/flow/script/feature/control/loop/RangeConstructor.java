/*
 * Implements the `..` operator. Analysis captures the two operand elements in a RangeBuilder,
 * which evaluates them each time it runs. Two numbers yield an int-stepping RangeIterator. Any
 * other pair of Comparable values yields a ValueRange. Anything else throws
 * UnsupportedOperationException.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.data.ValueRange;

public class RangeConstructor implements Constructor, Operator {

	@Override
	public String name() {
		return "..";
	}

	@Override
	public int type() {
		return 4;
	}

	@Override
	public int priority() {
		return 20;
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		final Object start = Util.getElement(statement, pos, 0);
		final Object end = Util.getElement(statement, pos, 1);
		return new RangeBuilder(start, end);
	}

	/**
	 * Evaluates both ends on every eval call, so each evaluation produces a new range object.
	 */
	public static class RangeBuilder implements Evaluator {
		private Object start, end;

		public RangeBuilder(final Object start, final Object end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public Object eval(final ScriptContext ctx) {
			final Object startValue = Util.eval(ctx, start);
			final Object endValue = Util.eval(ctx, end);
			if (startValue instanceof Number && endValue instanceof Number) {
				// Numbers are truncated with intValue for stepping, e.g. 1.9 .. 4 walks 1, 2, 3,
				// 4, while the original values stay as the printed bounds.
				final int start = ((Number) startValue).intValue();
				final int end = ((Number) endValue).intValue();
				return new RangeIterator(start, end, startValue, endValue);
			}

			// Mixed pairs that are both Comparable, such as a number and a string, get past this
			// check and become a ValueRange.
			if (!(startValue instanceof Comparable) || !(endValue instanceof Comparable)) {
				throw new UnsupportedOperationException("[" + startValue + " .. " + endValue + "]");
			}
			return new ValueRange<Comparable<Object>>((Comparable<Object>) startValue, (Comparable<Object>) endValue);
		}

		@Override
		public String toString() {
			// Prints the unevaluated operands, not their values.
			return start + " .. " + end;
		}
	}
}
