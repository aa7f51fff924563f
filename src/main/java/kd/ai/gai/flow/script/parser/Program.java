/*
 * Wraps the analyzed statement tree of a parsed script as a javax.script CompiledScript and as a
 * resource the debugger reads lines from and sets breakpoints on. Both eval methods end in
 * Util.eval over a LifeScriptContext that records which program is running. Breakpoint calls are
 * passed on to the tree only when it is Debuggable. The text is split into lines once, so getLine
 * and getLineCount serve 1-based line numbers without scanning again.
 */
package kd.ai.gai.flow.script.parser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import kd.ai.gai.flow.debugger.DebuggableResource;
import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;

/**
 * A compiled script: the analyzed statements and the lines of its text.
 */
public class Program extends CompiledScript implements DebuggableResource {

    private final LifeScriptEngine engine;
    private final String resId;
    private final String text;
    private final String[] lines;
    private final Object impl;
    private final Map<String, Object> context;
    /**
     * Long.MAX_VALUE means no timeout until setTimeout is called.
     */
    private long timeout = Long.MAX_VALUE;

    public Program(LifeScriptEngine engine, String resId, String text, Object impl, Map<String, Object> context) {
        this.engine = engine;
        // Without a given id, each program gets a random UUID as its resource id.
        this.resId = resId == null ? UUID.randomUUID().toString() : resId;
        this.text = text;
        // Splits on LF or CRLF with limit -1, so trailing empty lines are kept: "a\n" gives ["a",
        // ""], which matches the line the reader reaches at the end.
        this.lines = text.split("\r?\n", -1);
        this.impl = impl;
        this.context = context;
    }

    /**
     * Runs in the context, or in a LifeScriptContext over the engine-scope bindings of another
     * ScriptContext.
     */
    @Override
    public Object eval(ScriptContext ctx) {
        LifeScriptContext lctx = ctx instanceof LifeScriptContext ? (LifeScriptContext) ctx
                : new LifeScriptContext(ctx.getBindings(ScriptContext.ENGINE_SCOPE));
        // Only the outermost eval on a context claims it. A program run nested in the same context
        // leaves the outer one registered, and only the owner unsets it in finally.
        boolean own = lctx.getProgram() == null;
        if (own) {
            lctx.setProgram(this);
        }
        try {
            return Util.eval(lctx, impl);
        } finally {
            // A return or break at the top level ends with the program.
            Util.clearSignal(lctx);
            if (own) {
                lctx.unsetProgram(this);
            }
        }
    }

    /**
     * Runs in a LifeScriptContext over the bindings; null bindings run in the engine's context.
     */
    @Override
    public Object eval(Bindings bindings) throws ScriptException {
        // Null bindings go to CompiledScript.eval(Bindings), which runs in the engine's own
        // context.
        return bindings == null ? super.eval(bindings) : eval(new LifeScriptContext(bindings));
    }

    @Override
    public ScriptEngine getEngine() {
        return engine;
    }

    public Object getImpl() {
        return impl;
    }

    /**
     * @param timeout milliseconds.
     */
    public void setTimeout(int timeout) {
        // The int is widened, so the largest timeout settable here is Integer.MAX_VALUE ms, about
        // 24.8 days.
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    @Override
    public String getResourceId() {
        return resId;
    }

    @Override
    public boolean attachBreakpoint(int line) {
        // Returns false when the tree is not Debuggable, so the caller learns that no breakpoint
        // was set.
        return impl instanceof Debuggable && ((Debuggable) impl).attachBreakpoint(line);
    }

    @Override
    public void detachBreakpoint(int line) {
        if (impl instanceof Debuggable) {
            ((Debuggable) impl).detachBreakpoint(line);
        }
    }

    @Override
    public Set<Integer> collectBreakpoints() {
        // A fresh set on each call, filled by the tree; it is empty when the tree is not
        // Debuggable.
        Set<Integer> breakpoints = new HashSet<Integer>();
        if (impl instanceof Debuggable) {
            ((Debuggable) impl).collectBreakpoints(breakpoints);
        }
        return breakpoints;
    }

    @Override
    public String getLine(int line) {
        // Lines are 1-based: getLine(1) is lines[0], and 0 or a number above getLineCount throws
        // ArrayIndexOutOfBoundsException.
        return lines[line - 1];
    }

    @Override
    public int getLineCount() {
        return lines.length;
    }

    @Override
    public String toString() {
        return text;
    }
}
