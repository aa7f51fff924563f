/*
 * Runs a #debug breakpoint: a DebugTrap with no element is enabled on its own line at
 * construction, and it pauses execution when the debugger is on and the condition holds.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.flow.debugger.DebugCoordinator;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;

final class DebugRaiser implements Debuggable, Evaluator {

    private final DebugTrap trap;
    private final Object when;
    private final DebugCoordinator debugCoordinator;

    public DebugRaiser(int line, Object when) {
        this.trap = new DebugTrap(null, line);
        // Enabled up front so that collectBreakpoints always reports this line and
        // detachBreakpoint cannot turn it off.
        this.trap.attachBreakpoint(line);
        this.when = when;
        this.debugCoordinator = DebugCoordinator.REF.get();
    }

    @Override
    public Object eval(ScriptContext ctx) {
        // Short-circuit: the condition is evaluated only while the debugger is enabled; a plain
        // #debug passes Boolean.TRUE.
        if (debugCoordinator.isDebuggerEnabled() && Util.test(when, ctx)) {
            trap.handleBreakpoint(ctx);
        }
        return null;
    }

    @Override
    public String toString() {
        return "#debug;";
    }

    @Override
    public boolean attachBreakpoint(int line) {
        return trap.attachBreakpoint(line);
    }

    @Override
    public void detachBreakpoint(int line) {
        // #debug 是一个无法被关闭的断点
    }

    @Override
    public void collectBreakpoints(Set<Integer> breakpoints) {
        trap.collectBreakpoints(breakpoints);
    }

    @Override
    public int line() {
        return trap.line();
    }

}
