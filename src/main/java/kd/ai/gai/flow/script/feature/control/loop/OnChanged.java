/*
 * Builds an evaluator that runs its body only when an expression's value differs from the value
 * stored at the previous run in the same script context. Each analysis makes its own key by
 * hashing a random UUID and keeps the last value under that key in the context. Separate
 * on_changed statements therefore keep separate state. A null result is replaced by Null.KEYWORD
 * before it is compared and stored.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import java.util.UUID;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.misc.Hash;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.feature.op.compare.Equals;
import kd.ai.gai.flow.script.parser.Null;

public class OnChanged implements Constructor, StatementStart, StatementEnd, NotExpression {

	@Override
	public String name() {
		return "on_changed";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return StatementBuilder.INVOCATION;
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		return new Evaluator() {

			// Operand 0 is the watched expression and operand 1 is the body; both are captured
			// once at analysis.
			private Object expr = pos.getOperand(statement, 0);
			private Object body = pos.getOperand(statement, 1);
			// A fresh random key per analysed statement keeps its stored value apart from other
			// on_changed statements that share the context.
			private String key = Hash.mur16(UUID.randomUUID());

			@Override
			public Object eval(final ScriptContext ctx) {
				final Object current = evalCurrent(ctx);
				final Object original = Util.get(ctx, key);
				// When the value is unchanged the body is skipped and null is returned.
				if (Equals.equals(current, original)) {
					return null;
				}

				// The new value is stored before the body runs, so the body already sees the
				// updated key.
				Util.set(ctx, key, current);
				return Util.eval(ctx, body);
			}

			private Object evalCurrent(final ScriptContext ctx) {
				Object current = Util.eval(ctx, expr);
				// Mapping null to Null.KEYWORD means the value stored and compared is never a Java
				// null.
				if (current == null) {
					current = Null.KEYWORD;
				}
				return current;
			}
		};
	}
}
