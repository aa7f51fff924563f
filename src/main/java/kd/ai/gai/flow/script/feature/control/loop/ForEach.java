/*
 * Parses a foreach loop whose first operand is a MapConstructor. The first key names the loop
 * variable or variables, and the first value is the iterable. A ListConstructor key sends the
 * statement to Visit instead. The body and any following statement are found with For's shared
 * helpers. The result is a ForEachImpl, placed in a Block when a statement follows.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.analyzer.expr.ListConstructor;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.LiteralBuilder;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.feature.control.loop.it.ForEachImpl;

public class ForEach implements Constructor, StatementStart, StatementEnd, NotExpression {

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "foreach";
	}

	@Override
	public StatementBuilder getStatementBuilder() {
		return null;
	}

	@Override
	public LiteralBuilder getLiteralBuilder() {
		return null;
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		return parse(statement, pos);
	}

	static Object parse(final Statement statement, final Position pos) throws ScriptException {
		// The cast assumes a MapConstructor at operand 0; For.analyze checks this before calling,
		// but a foreach written with another operand throws ClassCastException here.
		final MapConstructor map = (MapConstructor) Util.getElement(statement, pos, 0);
		// Only the first entry is read; key 0 decides the form, and value 0 is the iterable.
		if (map.getKey(0) instanceof ListConstructor) {
			return Visit.analyze(statement, pos);
		}

		final String[] params = getParams(map);
		final Object iterable = map.getValue(0);

		Object body, next = null;
		// Two or fewer elements mean nothing follows the parenthesis, so the body stays null.
		if (statement.length() > 2) { // more tokens after the parenthesis
			final Object operand = pos.getOperand(statement, 1);
			body = For.createBody(statement, pos, operand);
			next = For.handleNextStatement(statement, pos, operand);
		} else {
			body = null;
		}

		final Evaluator eva = createEvaluator(params, iterable, body, statement.line());
		return For.handleReturns(statement, next, eva);
	}

	private static String[] getParams(final MapConstructor map) {
		// A key that is not a Statement must be a single Identifier and gives one parameter name.
		// A Statement key gives one name per element in order, so a statement of two identifiers
		// yields a two-element array. Any element that is not an Identifier throws
		// ClassCastException.
		final Object key = Util.unwrap(map.getKey(0));
		if (!(key instanceof Statement)) {
			return new String[] { ((Identifier) key).name() };
		}

		final Statement args = (Statement) key;
		final String params[] = new String[args.length()];
		for (int i = 0; i < params.length; i++) {
			params[i] = ((Identifier) args.get(i)).name();
		}
		return params;
	}

	private static Evaluator createEvaluator(final String[] params, final Object iterable, final Object body,
			final int line) {
		// ForEachImpl takes the body first, then the line, the iterable and the parameter names.
		return new ForEachImpl(body, line, iterable, params);
	}
}
