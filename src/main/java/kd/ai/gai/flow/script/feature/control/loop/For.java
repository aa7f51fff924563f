/*
 * Parses a for statement into a counted loop, or hands it to ForEach when its parenthesized
 * operand is a MapConstructor. For the counted form it splits the parenthesized statement into
 * init, condition and step. It takes the body from the elements after the parenthesis and builds a
 * ForImpl. When a braced body is followed by another statement, the loop and that statement are
 * joined in a Block. The static helpers createBody, handleNextStatement and handleReturns are
 * shared with ForEach.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.feature.control.loop.it.ForImpl;
import kd.ai.gai.flow.script.statement.Block;

public class For implements Constructor, StatementStart, StatementEnd, NotExpression {

	@Override
	public StatementBuilder getStatementBuilder() {
		return null;
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "for";
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		final Object operand = Util.getElement(statement, pos, 0);
		// A MapConstructor operand means the foreach form, so parsing moves to ForEach.parse.
		if (operand instanceof MapConstructor) {
			return ForEach.parse(statement, pos);
		}
		return parse(statement, pos, operand);
	}

	private Object parse(final Statement statement, final Position pos, Object operand) throws ScriptException {
		// The cast assumes a non-map operand is a Statement holding the clauses; any other element
		// throws ClassCastException.
		final Statement smt = (Statement) operand;
		final Object init = getInit(smt);
		final Object condition = getCondition(smt);
		final Object step = getStep(smt);

		Object body = null, next = null;
		// With two or fewer elements nothing follows the parenthesis, so body and next stay null
		// and the loop has no body.
		if (statement.length() > 2) { // braces after parenthesis
			operand = pos.getOperand(statement, 1);
			body = createBody(statement, pos, operand);
			next = handleNextStatement(statement, pos, operand);
		}

		final Evaluator eva = createEvaluator(init, condition, step, body, statement.line());
		return handleReturns(statement, next, eva);
	}

	private Object getStep(final Statement smt) throws ScriptException {
		// A clause statement of length 2 has no step element; null then means no step.
		if (smt.length() == 2) {
			return null;
		}
		return smt.get(2);
	}

	private Object getCondition(final Statement smt) throws ScriptException {
		Object condition = smt.get(1);
		if (condition instanceof Statement) {
			// An empty condition clause becomes Boolean.TRUE, so `for (;;)` has a condition that
			// is always true.
			if (((Statement) condition).length() == 0) {
				condition = Boolean.TRUE;
			}
		}
		return condition;
	}

	private Object getInit(final Statement smt) throws ScriptException {
		Object init = smt.get(0);
		// An empty init clause becomes null, meaning no initialisation step.
		if (init instanceof Statement && ((Statement) init).length() == 0) {
			// `for (; 1 > 0;)`
			init = null;
		}
		return init;
	}

	/**
	 * Returns the evaluator alone when nothing follows; otherwise builds a two-element Block
	 * holding the loop first and the following statement second, on the statement's line.
	 */
	public static Object handleReturns(final Statement statement, final Object next, final Evaluator eva) {
		if (next == null) {
			return eva;
		}
		return new Block(statement.getEngine(), statement.getContext(), statement.line(), new Object[] { eva, next });
	}

	public static Object handleNextStatement(final Statement statement, final Position pos, final Object operand)
			throws ScriptException {
		Object next = null;
		// Only a braced body can be followed by another statement: with four or more elements, the
		// tail from operand index 2 becomes the next statement. An unbraced body takes the whole
		// tail instead, so next stays null.
		if (statement.length() > 3) {
			if (operand instanceof Block) {
				next = Util.getTail(statement, pos, 2);
			}
		}
		return next;
	}

	public static Object createBody(final Statement statement, final Position pos, final Object operand)
			throws ScriptException {
		Object body;
		// A Block operand is the body as is; otherwise the body is the tail from operand index 1,
		// which is everything after the parenthesis.
		if (operand instanceof Block) {
			body = operand;
		} else {
			body = Util.getTail(statement, pos, 1);
		}
		return body;
	}

	private Evaluator createEvaluator(final Object init, final Object condition, final Object step, final Object body,
			final int line) {
		// ForImpl takes the condition before the init.
		return new ForImpl(condition, init, body, step, line);
	}
}
