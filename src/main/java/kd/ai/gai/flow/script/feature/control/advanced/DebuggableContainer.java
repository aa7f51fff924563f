/*
 * Base for code bodies that can hold breakpoints. It wraps the body in a DebugTrap on the
 * container's line and forwards all breakpoint calls to it, so subclasses only choose when to read
 * the body.
 */
package kd.ai.gai.flow.script.feature.control.advanced;

import java.util.Set;

import javax.script.ScriptContext;

/**
 * 允许内嵌可 debug 元素的容器
 */
public abstract class DebuggableContainer implements Debuggable {

    private final DebugTrap body;

    protected DebuggableContainer(Object body, int line) {
        this.body = new DebugTrap(body, line);
    }

    /**
     * Returns the body without any breakpoint check.
     */
    protected final Object directGetBody() {
        return this.body.directGetElement();
    }

    /**
     * Reading through the trap may pause at this container's line first.
     */
    protected final Object getBody(ScriptContext ctx) {
        return this.body.get(ctx);
    }

    @Override
    public final boolean attachBreakpoint(int line) {
        return this.body.attachBreakpoint(line);
    }

    @Override
    public final void detachBreakpoint(int line) {
        this.body.detachBreakpoint(line);
    }

    @Override
    public final void collectBreakpoints(Set<Integer> breakpoints) {
        this.body.collectBreakpoints(breakpoints);
    }

    @Override
    public int line() {
        return this.body.line();
    }
}
