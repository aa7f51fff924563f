/*
 * Script context over a single map of bindings that also holds the program running in it,
 * enforcing that program's timeout, memory checks and cooperative cancellation and exposing it to
 * the debugger. setProgram must precede a run and unsetProgram with the same program follow it;
 * checkTimeout throws for cancellation, overrun or excess memory. Only getting, setting and
 * removing attributes work; scope, reader and writer methods throw. Each instance gets an id from
 * a shared random prefix and a shared counter.
 */
package kd.ai.gai.flow.script;

import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.script.Bindings;
import javax.script.ScriptContext;

import kd.ai.gai.flow.debugger.DebuggableResource;
import kd.ai.gai.flow.debugger.DebuggableRuntime;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.Hash;
import kd.ai.gai.flow.misc.mem.MemoryControl;
import kd.ai.gai.flow.misc.mem.MemoryUtil;
import kd.ai.gai.flow.misc.mem.RuntimeContext;
import kd.ai.gai.flow.script.context.Context;
import kd.ai.gai.flow.script.context.MapContext;
import kd.ai.gai.flow.script.context.ReadOnlyContext;
import kd.ai.gai.flow.script.parser.Program;

public class LifeScriptContext implements ScriptContext, RuntimeContext, DebuggableRuntime {

    private boolean isMemCtrlEnabled;

    private String id = newId();
    /**
     * Maps passed in are used directly, not copied, so setAttribute changes are visible in the
     * caller's map.
     */
    private Map<String, Object> bindings;
    private Program program;
    /**
     * Engine-clock time at setProgram; the timeout is measured from here.
     */
    private long startTime;

    public LifeScriptContext() {
        bindings = new HashMap<String, Object>();
        isMemCtrlEnabled = MemoryControl.REF.get().isEnabled();
    }

    public LifeScriptContext(boolean memoryControlEnabled) {
        bindings = new HashMap<String, Object>();
        isMemCtrlEnabled = memoryControlEnabled;
    }

    public LifeScriptContext(Map<String, Object> bindings) {
        this.bindings = bindings;
        isMemCtrlEnabled = MemoryControl.REF.get().isEnabled();
    }

    public LifeScriptContext(Map<String, Object> bindings, boolean memoryControlEnabled) {
        this.bindings = bindings;
        isMemCtrlEnabled = memoryControlEnabled;
    }

    public LifeScriptContext(Context ctx) {
        // ScriptBinding is itself a Bindings, so getBindings(int) can return it without wrapping.
        bindings = new ScriptBinding(ctx);
        isMemCtrlEnabled = MemoryControl.REF.get().isEnabled();
    }

    public LifeScriptContext(Context ctx, boolean memoryControlEnabled) {
        bindings = new ScriptBinding(ctx);
        isMemCtrlEnabled = memoryControlEnabled;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object getAttribute(String name) {
        return getAttribute(name, 0);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        // The scope is ignored; every scope reads and writes the one map.
        return bindings.get(name);
    }

    @Override
    public Object removeAttribute(String name, int scope) {
        return bindings.remove(name);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        bindings.put(name, value);
    }

    @Override
    public int getAttributesScope(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBindings(Bindings bindings, int scope) {
        throw new UnsupportedOperationException();
    }

    public Map<String, Object> getBindings() {
        // A copy: callers may change it freely without touching the context.
        return new HashMap<String, Object>(bindings);
    }

    /**
     * 返回只读绑定表。
     * 
     * @return 只读绑定表。
     */
    public Map<String, Object> getUnmodifiableBindings() {
        return Collections.unmodifiableMap(bindings);
    }

    @Override
    public Bindings getBindings(int scope) {
        // A backing map that is already Bindings is returned as is; otherwise a new wrapper is
        // built on every call.
        if (bindings instanceof Bindings) {
            return (Bindings) bindings;
        } else {
            return new ScriptBinding(new MapContext(bindings));
        }
    }

    @Override
    public Writer getErrorWriter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Reader getReader() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Writer getWriter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Integer> getScopes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setErrorWriter(Writer writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReader(Reader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWriter(Writer writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * One program at a time: calling again before unsetProgram throws and keeps the first.
     */
    public void setProgram(Program program) {
        if (this.program == null) {
            this.program = program;
            this.startTime = LifeScriptEngine.getNow();
            // 以下通过 Context 控制内存检查。
            if (program.getContext().containsKey("__disable_memory_control")) {
                isMemCtrlEnabled = false;
            }
        } else {
            throw new UnsupportedOperationException("Program is set.");
        }
    }

    public void checkTimeout() {
        // Cancellation is checked first, then elapsed time, then memory; the first failing check
        // throws and skips the rest.
        CancelSignal.REF.get().check();
        innerCheckTimeout();
        MemoryUtil.checkContextMemorySize(this);
    }

    public void setMemoryControlEnabled(boolean b) {
        isMemCtrlEnabled = b;
    }

    /**
     * 是否启用内存控制
     *
     * @return 是否启用
     */
    @Override
    public boolean isMemoryControlEnabled() {
        return this.isMemCtrlEnabled;
    }

    private void innerCheckTimeout() {
        final Program program = this.program;
        if (program == null) {
            return;
        }
        final long timeout = program.getTimeout();
        if (timeout == Long.MAX_VALUE) {
            return;
        }
        final long now = LifeScriptEngine.getNow();
        final long executeTime = now - startTime;
        // The engine clock ticks about every 10 ms, so overruns are caught in steps: start 5000
        // and timeout 1000 pass at now 6000 and throw at 6010 with executeTime 1010.
        if (executeTime > timeout) {
            throw new TimeoutException(executeTime, timeout);
        }
    }

    public void unsetProgram(Program program) {
        // Compared by identity; a different Program instance throws and leaves the current one
        // set.
        if (this.program == program) {
            this.program = null;
        } else {
            throw new UnsupportedOperationException("Program is unmatched.");
        }
    }

    public Program getProgram() {
        return program;
    }

    // region 信号 Signal

    private int signal = 0;

    void setSignal(int signal) {
        // Only one pending signal: setting a second throws, and the message shows the new value.
        if (this.signal != 0) {
            throw new IscBizException("signal=" + signal);
        }
        this.signal = signal;
    }

    void clearSignal() {
        this.signal = 0;
    }

    int getSignal() {
        return signal;
    }

    /**
     * Moves the signal one step toward zero: positive values return first then decrement, so 2
     * gives 2, 1, 0; negative values increment first, so -2 gives -1, 0.
     */
    int takeSignal() {
        if (signal == 0) {
            return 0;
        }
        if (signal < 0) {
            return ++signal;
        }
        return signal--;
    }

    // endregion

    // region 调试

    @Override
    public DebuggableResource getResource() {
        return program;
    }

    @Override
    public Context getContext()

    {
        // Debugger view wraps the live map rather than a copy, so it shows current values.
        return new ReadOnlyContext(new MapContext(bindings));
    }

    // endregion

    // region ID

    private static String PREFIX;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static String newId() {
        String prefix = PREFIX;
        if (prefix == null) {
            PREFIX = prefix = (Hash.mur32(UUID.randomUUID().toString())) + ":";
        }
        // Ids look like prefix, colon, counter; the prefix is computed on the first call and
        // reused afterwards.
        return prefix + COUNTER.incrementAndGet();
    }

    // endregion
}
