/*
 * Recognizes the break keyword: at the head of a statement, analysis turns it into a
 * BreakEvaluator tied to the statement's line, and anywhere else the statement comes back
 * unchanged.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;

public class Break implements Constructor, Identifier, NotExpression, StopAnalyzeElements {

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "break";
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		// Only the header position yields an evaluator; other positions pass the statement through
		// for the surrounding analysis to handle.
		if (pos != Constructor.Position.HEADER) {
			return statement;
		}
		return new BreakEvaluator(statement.line());
	}
}
