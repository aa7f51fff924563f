/*
 * Recognizes the return keyword: at the head of a statement it builds a ReturnEvaluator holding
 * the expression that follows, or null for a bare return; anywhere else the statement comes back
 * unchanged.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;

public class Return implements Constructor, Identifier, NotExpression, StopAnalyzeElements {

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "return";
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		if (pos != Constructor.Position.HEADER) {
			return statement;
		}

		Object result = null;
		// Length 1 is the keyword alone; otherwise the tail from operand 0 is the returned
		// expression.
		if (statement.length() > 1) {
			result = Util.getTail(statement, pos, 0);
		}
		return new ReturnEvaluator(result, statement.line());
	}
}
