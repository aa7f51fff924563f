/*
 * Parses `throw` followed by an expression into a ThrowEvaluator, which reads the expression
 * through a DebugTrap, evaluates it and ends by throwing on every path. An Exception value is
 * wrapped as a script runtime error. Other non-text values become an IscBizException with a JSON
 * message, and text becomes an IscBizException with that text. A null message raises
 * NullPointerException.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import java.util.Set;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.Json2;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;
import kd.ai.gai.flow.script.feature.control.advanced.DebugTrap;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;
import kd.ai.gai.flow.script.misc.Const;

/**
 * 抛出异常。
 * 
 * eg，JS：{@code throw value};
 */
public class Throw implements Constructor, Identifier, NotExpression, StopAnalyzeElements {

	/**
	 * Holds the thrown expression in one DebugTrap, so breakpoints on its line go through that
	 * trap alone.
	 */
	private final static class ThrowEvaluator implements Evaluator, Debuggable {
		private final DebugTrap trap;

		private ThrowEvaluator(final Object result, final int line) {
			trap = new DebugTrap(result, line);
		}

		@Override
		public Object eval(final ScriptContext ctx) {
			final Object result = trap.get(ctx);
			final Object value = Util.eval(ctx, result);
			// An Exception value is wrapped by CommonError.SCRIPT_RUNTIME_ERROR instead of being
			// turned into a message.
			if (value instanceof Exception) {
				throw CommonError.SCRIPT_RUNTIME_ERROR.wrap((Throwable) value);
			}
			// A non-null value that is not text, e.g. a map, becomes an IscBizException whose
			// message comes from toMessage's JSON text.
			if (value != null && !(value instanceof CharSequence)) {
				throw new IscBizException(toMessage(value));
			}
			// Only null or text reaches this point; D.s turns it into the message.
			final String message = D.s(value);
			// When D.s gives null, there is no message, so a NullPointerException is thrown
			// instead of a business exception.
			if (message == null) {
				throw new NullPointerException("{Message is empty.}");
			}
			throw new IscBizException(message);
		}

		@Override
		public String toString() {
			return "throw " + trap;
		}

		@Override
		public boolean attachBreakpoint(final int line) {
			return trap.attachBreakpoint(line);
		}

		@Override
		public void detachBreakpoint(final int line) {
			trap.detachBreakpoint(line);
		}

		@Override
		public void collectBreakpoints(final Set<Integer> breakpoints) {
			trap.collectBreakpoints(breakpoints);
		}

		@Override
		public int line() {
			return trap.line();
		}
	}

	public static final Const<Boolean> DISABLE_CODED_MESSAGE = new Const<Boolean>(Boolean.FALSE);

	@Override
	public String toString() {
		return name();
	}

	@Override
	public String name() {
		return "throw";
	}

	@Override
	public Object analyze(final Statement statement, final Position pos) throws ScriptException {
		// throw EXPRESSION
		// throw (EXPRESSION)
		final Object result = Util.getTail(statement, pos, 0);
		return createEvaluator(result, statement.line());
	}

	private Object createEvaluator(final Object result, final int line) {
		return new ThrowEvaluator(result, line);
	}

	public static String toMessage(final Object value) {
		// Text passes through as it is; any other value goes to Json2.toString.
		return (value instanceof CharSequence) ? value.toString() : Json2.toString(value);
	}
}
