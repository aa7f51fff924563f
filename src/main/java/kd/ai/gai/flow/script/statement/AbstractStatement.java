package kd.ai.gai.flow.script.statement;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.Reference;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StopAnalyzeElements;
import kd.ai.gai.flow.script.feature.control.advanced.DebugTrap;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;

/**
 * Base class for all types of Statement, a Statement is a S exp.
 */
public abstract class AbstractStatement implements Debuggable, Statement {

	private int _line = -1;
	private int _column = -1;
	protected final Object[] elements;
	protected LifeScriptEngine engine;
	protected Map<String, Object> ctx;

	private Identifier _terminator;
	private boolean _isBlock;

	private final DebugTrap trap;

	protected AbstractStatement(LifeScriptEngine engine, Map<String, Object> ctx, int line, int column,
			Identifier terminator, List<Object> elements, boolean isBlock) {
		this.engine = engine;
		this.ctx = ctx;
		// The list is copied into a fresh array because analyzeElements later overwrites slots of
		// this array in place.
		this.elements = elements.toArray();
		this.trap = new DebugTrap(null, line);
		_line = line;
		_column = column;
		_terminator = terminator;
		_isBlock = isBlock;
	}

	/**
	 * Takes the array without copying, so the caller's array is the one analyzeElements mutates.
	 * Column stays -1, terminator stays null and isBlock stays false.
	 */
	protected AbstractStatement(LifeScriptEngine engine, Map<String, Object> ctx, Object[] elements, int line) {
		this.trap = new DebugTrap(null, line);
		this.engine = engine;
		this.ctx = ctx;
		this.elements = elements;
		_line = line;
	}

	@Override
	public final int line() {
		return _line;
	}

	@Override
	public final int column() {
		return _column;
	}

	@Override
	public boolean isBlock() {
		return _isBlock;
	}

	@Override
	public final Object get(int i) {
		return elements[i];
	}

	@Override
	public final int length() {
		return elements.length;
	}

	@Override
	public final Identifier terminator() {
		return _terminator;
	}

	@Override
	public void terminator(Identifier terminator) {
		_terminator = terminator;
	}

	/*
	 * The same as clone(), but PRESERVE the field: 'terminator'.
	 */
	@Override
	public final Statement reconstruct(Object[] analyzed) {
		// clone() builds through the array constructor, which leaves the terminator null, so it is
		// restored here.
		AbstractStatement cloned = clone(analyzed);
		cloned._terminator = _terminator;
		return cloned;
	}

	// Return a new instance of sub class by using the element as is, sub class
	// fields other than 'elements' should be copied over.
	protected abstract AbstractStatement clone(Object[] analyzed);

	// helper for sub-class to implement S exp toString method.
	@Override
	public String toString() {
		// A single element prints without parentheses.
		if (elements.length == 1) {
			return toString(elements[0]);
		}
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		for (Object e : elements) {
			sb.append(' ').append(toString(e));
		}
		sb.append(" )");
		return sb.toString();
	}

	// helper for sub-class to implement S exp toString method.
	protected static String toString(Object el) {
		if (el == null) {
			return "null";
		}
		String s = el.toString();
		Class<?> c = el.getClass();
		// Output starting with the class name is taken as the default Object.toString, such as
		// "Foo@1b6d", and is replaced by the identifier name or the simple class name.
		if (s.startsWith(c.getName())) {
			if (el instanceof Identifier) {
				s = ((Identifier) el).name();
				if (s == null) {
					s = c.getSimpleName();
				}
			} else {
				s = c.getSimpleName();
			}
		}
		return s;
	}

	@Override
	public LifeScriptEngine getEngine() {
		return engine;
	}

	@Override
	public Map<String, Object> getContext() {
		return ctx;
	}

	@Override
	public final Object analyze() throws ScriptException {
		// Children are analyzed first, so the analyzers in analyzeSelf see the already replaced
		// elements.
		analyzeElements();
		return analyzeSelf();
	}

	// Pass self to Analyzer objects to be analyzed, if a Analyzer returns a
	// non-Statement value, the value is the result of analyze, we stop feeding
	// the Statement object to rest of the analyzers.
	protected final Object analyzeSelf() throws ScriptException {
		Statement s = this;
		for (int i = 0; i < engine.getAnalyzerCount(); ++i) {
			Analyzer a = engine.getAnalyzer(i);
			Object analyzed = a.analyze(s);
			// A null result is treated as an error. A non-Statement result ends the chain, and
			// with no analyzers this statement itself is returned.
			if (analyzed == null) {
				throw new IscBizException("Analyzer '" + a + "' returned a null.");
			}
			if (!(analyzed instanceof Statement)) {
				return analyzed;
			}
			s = (Statement) analyzed;
		}
		return s;
	}

	// analyze and/or replace internal elements if possible.
	protected void analyzeElements() throws ScriptException {
		if (elements.length == 0) {
			return;
		}
		for (int i = 0; i < elements.length; ++i) {
			Object el = elements[i];
			// Stops at the marker: it and every later element stay unanalyzed, while earlier ones
			// are already replaced.
			if (el instanceof StopAnalyzeElements) {
				return;
			}
			if (el instanceof Statement) {
				elements[i] = ((Statement) el).analyze();
			} else if (el instanceof Reference) {
				// Trying to convert reference object to a literal value if
				// there's one in the context map.
				Object a = ctx.get(((Reference) el).name());
				// A missing name or a null value leaves the Reference in place.
				if (a != null) {
					elements[i] = a;
				}
			}
		}
	}

	@Override
	public Object[] getElements() {
		return elements;
	}

	protected final void checkBreakpoint(ScriptContext ctx) {
		trap.get(ctx);
	}

	@Override
	public final boolean attachBreakpoint(int line) {
		// Attaches to the first match only, checking this statement's own trap before descending
		// into the elements in order.
		if (trap.attachBreakpoint(line)) {
			return true;
		}
		for (Object e : elements) {
			if ((e instanceof Debuggable) && ((Debuggable) e).attachBreakpoint(line)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void collectBreakpoints(Set<Integer> breakpoints) {
		trap.collectBreakpoints(breakpoints);
		for (Object e : elements) {
			if (e instanceof Debuggable) {
				((Debuggable) e).collectBreakpoints(breakpoints);
			}
		}
	}

	@Override
	public final void detachBreakpoint(int line) {
		trap.detachBreakpoint(line);
		for (Object e : elements) {
			if (e instanceof Debuggable) {
				((Debuggable) e).detachBreakpoint(line);
			}
		}
	}

}
