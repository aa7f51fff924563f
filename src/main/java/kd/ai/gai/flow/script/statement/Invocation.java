/*
 * Evaluates a call of the form IDENTIFIER(args): element 0 is the callee expression and the
 * remaining elements are the arguments. As an Evaluator it resolves element 0 to a NativeFunction
 * and calls it with the evaluated arguments. As a Storer it resolves element 0 to a Locator, so a
 * call form can be the target of an assignment. Both paths check the breakpoint first and share
 * prepare for evaluating the arguments.
 */
package kd.ai.gai.flow.script.statement;

import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Locator;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Storer;
import kd.ai.gai.flow.script.misc.Consts;

/**
 * An Invocation object is a statement of: 'IDENTIFIER (exp1, exp2, ...)'
 */
public final class Invocation extends AbstractStatement implements Evaluator, Storer {

	public Invocation(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column, Identifier terminator,
			List<Object> elements, boolean isBlock) {
		super(engine, ctx, line, column, terminator, elements, isBlock);
	}

	public Invocation(LifeScriptEngine engine, Map<String, Object> ctx, Object[] elements, int line) {
		super(engine, ctx, elements, line);
	}

	@Override
	public AbstractStatement clone(Object[] analyzed) {
		return new Invocation(engine, ctx, analyzed, line());
	}

	@Override
	public Object eval(ScriptContext ctx) {
		super.checkBreakpoint(ctx);
		if (length() == 0) {
			return null;
		}
		// The callee is evaluated rather than looked up by name, so element 0 may be any
		// expression that yields a function.
		Object fn = Util.eval(ctx, super.get(0));
		if (fn instanceof NativeFunction) {
			return call(ctx, (NativeFunction) fn, this);
		}
		// The raw element, not its evaluated value, goes into the message, so the error names what
		// the script wrote.
		throw createError(fn, super.get(0), line());
	}

	public static UnsupportedOperationException createError(Object fn, Object el, int line) {
		// A null callee means the name resolved to nothing in the current environment. Any other
		// non-function value gets the not-a-function message.
		if (fn == null) {
			String message = String.format(
					ResManager.loadKDString("函数 '%1$s' 在当前环境中不存在, 行号: %2$s", "Invocation_3", "isc-iscb-util"), el, line);
			return new UnsupportedOperationException(message);
		}
		String message = String.format(ResManager.loadKDString("'%1$s' 不是函数, 行号: %2$s", "Invocation_4", "isc-iscb-util"),
				el, line);
		return new UnsupportedOperationException(message);
	}

	public static Object call(ScriptContext ctx, NativeFunction fn, Invocation iv) {
		Object[] args = prepare(ctx, iv);
		return fn.call(ctx, args);
	}

	private static Object[] prepare(ScriptContext ctx, Invocation iv) {
		int len = iv.length();
		// Element 0 is the callee, so args has length()-1 slots. For example, f(a, b) has three
		// elements and yields a two-element array holding the values of a and b, evaluated left to
		// right. A call with no arguments returns the shared empty array.
		if (len == 1) {
			return Consts.EMPTY_OBJ_ARRAY;
		}
		Object[] args = new Object[len - 1];
		for (int i = 1; i < len; i++) {
			Object el = iv.get(i);
			args[i - 1] = Util.eval(ctx, el);
		}
		return args;
	}

	@Override
	public String toString() {
		if (elements.length == 0) {
			return "()";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(toString(elements[0]));
		sb.append('(');
		int j = elements.length;
		for (int i = 1; i < j; ++i) {
			if (i > 1) {
				sb.append(", ");
			}
			sb.append(toString(elements[i]));
		}
		sb.append(")");
		return sb.toString();
	}

	// Resolves the first element as a Locator and stores the value through the
	// Storer it locates with the evaluated arguments.
	@Override
	public Object set(ScriptContext ctx, Object value) {
		super.checkBreakpoint(ctx);
		Object loc = Util.eval(ctx, super.get(0));
		if (!(loc instanceof Locator)) {
			throw new UnsupportedOperationException("the first element '" + super.get(0) + "' is not a Locator.");
		}
		Object[] args = prepare(ctx, this);
		Storer ref = ((Locator) loc).loc(ctx, args);
		return ref.set(ctx, value);
	}

}
