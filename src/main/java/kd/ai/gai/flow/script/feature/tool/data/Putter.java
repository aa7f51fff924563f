/*
 * Operator "<+" that puts the value of its right operand into the container given by its left
 * operand. A RestrictedList receives it through put, and an ObjectWriter such as a Bloom filter
 * through write. The expression yields the container.
 */
package kd.ai.gai.flow.script.feature.tool.data;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.io.ObjectWriter;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.Statement;

public class Putter implements Operator, Constructor {

	@Override
	public String name() {
		return "<+";
	}

	@Override
	public int priority() {
		return 5;
	}

	@Override
	public int type() {
		return 4;
	}

	@Override
	public Object analyze(Statement statement, Position pos) throws ScriptException {
		Object to = pos.getOperand(statement, 0);
		Object from = pos.getOperand(statement, 1);
		return new Evaluator() {
			@Override
			public Object eval(ScriptContext ctx) {
				// The value is evaluated before the target, on every eval.
				Object value = Util.eval(ctx, from);
				Object list = Util.eval(ctx, to);
				// A null value is refused whatever the target is. RestrictedList is tested before
				// ObjectWriter, so an object implementing both gets put.
				if (value == null) {
					throw new NullPointerException(from + " is null.");
				} else if (list instanceof RestrictedList) {
					((RestrictedList) list).put(value);
				} else if (list instanceof ObjectWriter) {
					((ObjectWriter) list).write(value);
				} else {
					// The message names the target's class, or null when the target evaluated to
					// null.
					String name = list == null ? "null" : list.getClass().getName();
					throw new IllegalArgumentException(to + " is " + name);
				}
				return list;
			}

			@Override
			public String toString() {
				return "(" + to + Putter.this.name() + " " + from + ")";
			}
		};
	}
}
