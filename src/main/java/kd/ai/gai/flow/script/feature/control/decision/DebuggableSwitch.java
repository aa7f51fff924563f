package kd.ai.gai.flow.script.feature.control.decision;

import java.util.List;
import java.util.Set;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.Pair;
import kd.ai.gai.flow.script.feature.control.advanced.DebugTrap;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;

/**
 * 可断点（调试）分支：the switch's own line stops before the cases are tried; the other lines are
 * found in the case values.
 */
public abstract class DebuggableSwitch implements Debuggable {

    private final DebugTrap trap;
    private final List<Pair<Object, Object>> items;

    protected DebuggableSwitch(List<Pair<Object, Object>> items, int line) {
        this.trap = new DebugTrap(null, line);
        this.items = items;
    }

    /**
     * May stop at a breakpoint on the switch's line.
     */
    protected final List<Pair<Object, Object>> getItems(ScriptContext ctx) {
        trap.get(ctx);
        return items;
    }

    @Override
    public final boolean attachBreakpoint(int line) {
        if (trap.attachBreakpoint(line)) {
            return true;
        }
        for (Pair<Object, Object> item : items) {
            if (item.getValue() instanceof Debuggable && ((Debuggable) item.getValue()).attachBreakpoint(line)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void detachBreakpoint(int line) {
        trap.detachBreakpoint(line);
        for (Pair<Object, Object> item : items) {
            if (item.getValue() instanceof Debuggable) {
                ((Debuggable) item.getValue()).detachBreakpoint(line);
            }
        }
    }

    @Override
    public final void collectBreakpoints(Set<Integer> breakpoints) {
        trap.collectBreakpoints(breakpoints);
        for (Pair<Object, Object> item : items) {
            if (item.getValue() instanceof Debuggable) {
                ((Debuggable) item.getValue()).collectBreakpoints(breakpoints);
            }
        }
    }

    @Override
    public int line() {
        return trap.line();
    }
}
