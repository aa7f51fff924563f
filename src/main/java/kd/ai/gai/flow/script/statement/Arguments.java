/*
 * Evaluates a parenthesised, comma-separated list of expressions into a Tuple that pairs the
 * evaluated values with a Schema built from the unevaluated elements. The schema is built on the
 * first eval and cached in a volatile field, so later evaluations reuse it.
 */
package kd.ai.gai.flow.script.statement;

import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.data.Schema;
import kd.ai.gai.flow.script.data.Tuple;
import kd.ai.gai.flow.script.feature.control.stream.Utils;

/**
 * An Arguments object is a statement of: (exp1, exp2, ..., expn), evaluated
 * into a Tuple.
 */
public final class Arguments extends AbstractStatement implements Evaluator {

	// The ordered field names, corresponding to the elements in order.
	private volatile Schema schema;

	public Arguments(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, Identifier terminator,
			List<Object> elements, boolean isBlock) {
		super(engine, ctx, line, column, terminator, elements, isBlock);
	}

	public Arguments(LifeScriptEngine engine, Map<String, Object> ctx, int line, Object... elements) {
		super(engine, ctx, elements, line);
	}

	@Override
	public AbstractStatement clone(Object[] analyzed) {
		// The copy keeps only the engine, context, line and analyzed elements, so its schema
		// starts null and is rebuilt from the new elements on its own first eval.
		return new Arguments(engine, ctx, line(), analyzed);
	}

	@Override
	public Object eval(ScriptContext ctx) {
		super.checkBreakpoint(ctx);
		Object[] a = Util.evalArray(ctx, elements);
		// The volatile field is read once into a local; if two threads race here, each may build a
		// schema and the last write is kept.
		Schema schema = this.schema;
		if (schema == null) {
			this.schema = schema = Utils.createSchema(elements);
		}
		return new Tuple(schema, a);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		int j = elements.length;
		for (int i = 0; i < j; ++i) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(toString(elements[i]));
		}
		sb.append(")");
		return sb.toString();
	}

}
