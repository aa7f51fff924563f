package kd.ai.gai.flow.script.feature.control.loop;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.analyzer.expr.ListConstructor;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Constructor.Position;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.feature.control.loop.it.ForEachImpl;

/**
 * for ([a, b] : x) body: the values of each item of x (a list, an array or a map entry) go to the
 * names of the pattern in order; missing values are null.
 */
public final class Visit {

	private Visit() {
	}

	public static Object analyze(final Statement statement, final Position pos) throws ScriptException {
		final MapConstructor map = (MapConstructor) Util.getElement(statement, pos, 0);
		final Object[] names = ((ListConstructor) map.getKey(0)).getItems();
		final String[] params = new String[names.length];
		for (int i = 0; i < params.length; i++) {
			params[i] = ((Identifier) names[i]).name();
		}

		Object body = null, next = null;
		if (statement.length() > 2) {
			final Object operand = pos.getOperand(statement, 1);
			body = For.createBody(statement, pos, operand);
			next = For.handleNextStatement(statement, pos, operand);
		}
		return For.handleReturns(statement, next, new VisitImpl(body, statement.line(), map.getValue(0), params));
	}

	private static final class VisitImpl extends ForEachImpl {

		VisitImpl(final Object body, final int line, final Object iterable, final String[] params) {
			super(body, line, iterable, params);
		}

		@Override
		protected void assign(final ScriptContext ctx, final int index, final Object item, final boolean map) {
			Object values = item;
			if (item instanceof Map.Entry) {
				values = Arrays.asList(((Map.Entry<?, ?>) item).getKey(), ((Map.Entry<?, ?>) item).getValue());
			}
			final Iterator<?> it = kd.ai.gai.flow.script.feature.tool.collection.Util.getIterator(values);
			for (final String param : params) {
				Util.set(ctx, param, it.hasNext() ? it.next() : null);
			}
		}
	}
}
