/*
 * Wraps one script element with a breakpoint on a given line. Reading the element through get
 * pauses first if the breakpoint is enabled. Attach, detach and collect calls pass down to a
 * nested Debuggable element.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.flow.debugger.DebugCoordinator;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.parser.Program;

public final class DebugTrap {

    private final DebugCoordinator debugCoordinator;
    private final int _line;
    /**
     * Starts false; only attachBreakpoint with a matching line sets it.
     */
    private boolean enabled;
    private final Object element;

    public DebugTrap(Object element, int line) {
        this.element = element;
        this._line = line;
        this.debugCoordinator = DebugCoordinator.REF.get();
    }

    public final Object get(ScriptContext ctx) {
        if (enabled && debugCoordinator.isDebuggerEnabled()) {
            handleBreakpoint(ctx);
        }
        return element;
    }

    final void handleBreakpoint(ScriptContext ctx) {
        LifeScriptContext xctx = (LifeScriptContext) ctx;
        // Without a program there is nothing to collect breakpoints from, so the pause is skipped.
        Program p = xctx.getProgram();
        if (p != null) {
            Set<Integer> breakpoints = p.collectBreakpoints();
            debugCoordinator.handleBreakpoint(xctx, _line, breakpoints);
        }
    }

    public Object directGetElement() {
        return element;
    }

    public boolean attachBreakpoint(int line) {
        if (this._line == line) {
            this.enabled = true;
            return true;
        } else if (element instanceof Debuggable) {
            return ((Debuggable) element).attachBreakpoint(line);
        }
        return false;
    }

    /**
     * Unlike attach, this always forwards to the nested element, even when this line matched.
     */
    public void detachBreakpoint(int line) {
        if (this._line == line) {
            this.enabled = false;
        }
        if (element instanceof Debuggable) {
            ((Debuggable) element).detachBreakpoint(line);
        }
    }

    public void collectBreakpoints(Set<Integer> breakpoints) {
        if (this.enabled) {
            breakpoints.add(this._line);
        }
        if (element instanceof Debuggable) {
            ((Debuggable) element).collectBreakpoints(breakpoints);
        }
    }

    /**
     * 真实表示
     */
    @Override
    public String toString() {
        return this.element == null ? "null" : this.element.toString();
    }

    public int line() {
        return this._line;
    }
}
