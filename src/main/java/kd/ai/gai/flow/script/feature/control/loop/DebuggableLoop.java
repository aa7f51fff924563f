/*
 * Base for loops that can be paused in a debugger. It wraps the loop condition and the body in two
 * DebugTraps built with the same line. It sends breakpoint attach, detach and collect calls to
 * both traps. Subclasses reach the condition and body only through getCondition and getBody, which
 * read through the traps.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.feature.control.advanced.DebugTrap;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;

/**
 * 可断点（调试）循环体
 */
public abstract class DebuggableLoop implements Debuggable {

	private final DebugTrap condition, body;

	protected DebuggableLoop(final Object condition, final Object body, final int line) {
		this.condition = new DebugTrap(condition, line);
		this.body = new DebugTrap(body, line);
	}

	protected final Object getCondition(final ScriptContext ctx) {
		return condition.get(ctx);
	}

	protected final Object getBody(final ScriptContext ctx) {
		return body.get(ctx);
	}

	@Override
	public final boolean attachBreakpoint(final int line) {
		// Short-circuits: when the condition trap accepts the breakpoint, the body trap is never
		// asked.
		return condition.attachBreakpoint(line) || body.attachBreakpoint(line);
	}

	@Override
	public final void detachBreakpoint(final int line) {
		body.detachBreakpoint(line);
		condition.detachBreakpoint(line);
	}

	@Override
	public final void collectBreakpoints(final Set<Integer> breakpoints) {
		body.collectBreakpoints(breakpoints);
		condition.collectBreakpoints(breakpoints);
	}

	@Override
	public int line() {
		// Both traps get the same line, so the condition's line stands for the whole loop.
		return condition.line();
	}
}
