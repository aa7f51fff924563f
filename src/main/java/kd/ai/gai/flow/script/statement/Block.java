/*
 * Evaluates a braced sequence of expressions in order and yields the value of the last one
 * evaluated. The static eval does the work for any Statement, and the instance eval only adds the
 * breakpoint check before it.
 */
package kd.ai.gai.flow.script.statement;

import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Statement;

/**
 * A Block object is a statement of: '{exp1;exp2;...;expn}'
 */
public final class Block extends AbstractStatement implements Evaluator {

	public Block(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, Identifier terminator,
			List<Object> elements, boolean isBlock) {
		super(engine, ctx, line, column, terminator, elements, isBlock);
	}

	public Block(LifeScriptEngine engine, Map<String, Object> ctx, int line, Object[] elements) {
		super(engine, ctx, elements, line);
	}

	@Override
	public AbstractStatement clone(Object[] analyzed) {
		return new Block(engine, ctx, line(), analyzed);
	}

	@Override
	public Object eval(ScriptContext ctx) {
		super.checkBreakpoint(ctx);
		return eval(ctx, this);
	}

	/**
	 * Works on any Statement through length() and get(i). An empty statement returns null. When
	 * Util.isBreak reports a break after an element, the loop stops and returns that element's
	 * value, so in {a; b; c} a break raised by b skips c.
	 */
	public static Object eval(ScriptContext ctx, Statement smt) {
		Object value = null;
		for (int i = 0; i < smt.length(); i++) {
			Object el = smt.get(i);
			value = Util.eval(ctx, el);
			if (Util.isBreak(ctx)) {
				return value;
			}
		}
		// Return the result of final expression in this block.
		return value;
	}

	@Override
	public String toString() {
		// A single expression prints bare, without braces.
		if (elements.length == 1) {
			return toString(elements[0]);
		}
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		int j = elements.length;
		for (int i = 0; i < j; i++) {
			if (i > 0) {
				sb.append(";\r\n");
			}
			sb.append(toString(elements[i]));
		}
		sb.append("}");
		return sb.toString();
	}

}
