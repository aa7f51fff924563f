/*
 * Runs an Application plugin as the interface-invocation step and, when the runtime logs at INFO,
 * records which flow variables the plugin changed. invoke snapshots every available variable, tags
 * the current trace, then calls the plugin. In a finally block it compares the snapshot with
 * current values, so changes are logged whether the call succeeded or failed. A thrown error is
 * pushed onto the runtime and the step is marked failed instead of propagating. Debugger attach
 * and detach are forwarded to the plugin when it supports them.
 */
package kd.ai.gai.flow.flow.core.i.c.app;

import java.util.Collection;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.debugger.DebuggerAction;
import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.flow.core.Logger;
import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.DebuggerBreakpoint;
import kd.ai.gai.flow.flow.core.i.model.VariableImpl;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.misc.StringUtil;
import kd.ai.gai.flow.script.feature.op.compare.Equals;

public class InvokeApplication extends Command implements DebuggerBreakpoint, DebuggerAction {

    private Application app;

    public InvokeApplication(Application app) {
        super(APP_INVOCATION);
        this.app = app;
    }

    @Override
    public int invoke(ExecutionImpl e) {
        VariableImpl[] vars = this.getVariables(e);
        // values is null when variable logging is off; checkVariables repeats the same
        // needsVariableLog test and returns before reading it.
        Object[] values = this.backupVariables(e, vars);
        try {
            TraceUtil.setTag(e);
            this.app.invoke(e);
            return NEXT;
        } catch (Throwable error) {
            e.getRuntime().pushError(error);
            e.bizFailed();
            return HALT;
        } finally {
            this.checkVariables(e, vars, values);
        }
    }

    private VariableImpl[] getVariables(ExecutionImpl e) {
        Collection<VariableImpl> list = e.getDefine().getAvailableVariables().values();
        return list.toArray(new VariableImpl[list.size()]);
    }

    private void checkVariables(ExecutionImpl e, VariableImpl[] vars, Object[] values) {
        Logger logger = e.getRuntime().getFlow().getLogger();
        if (!this.needsVariableLog(e, logger)) {
            return;
        }
        for (int i = 0; i < vars.length; i++) {
            VariableImpl v = vars[i];
            Object original = values[i];
            Object current = e.get(v);
            // Uses the script Equals comparison. Each differing variable gets one INFO entry with
            // its name, new value and old value, each JSON rendering passed through
            // StringUtil.trim with 8000.
            if (!Equals.equals(original, current)) {
                DataType type = v.getType();
                String text = String.format(ResManager.loadKDString("变量（%s）的内容改变了。", "InvokeApplication_3", "isc-iscb-util"), v.getName())
                        + "\r\n" + String.format(ResManager.loadKDString("新值：%s", "InvokeApplication_4", "isc-iscb-util"), StringUtil.trim(type.forJson(current), 8000))
                        + "\r\n" + String.format(ResManager.loadKDString("原值：%s", "InvokeApplication_5", "isc-iscb-util"), StringUtil.trim(type.forJson(original), 8000));
                logger.info(e, text);
            }
        }
    }

    private Object[] backupVariables(ExecutionImpl e, VariableImpl[] vars) {
        Logger logger = e.getRuntime().getFlow().getLogger();
        if (!this.needsVariableLog(e, logger)) {
            return null;
        }
        Object[] values = new Object[vars.length];
        for (int i = 0; i < vars.length; i++) {
            VariableImpl v = vars[i];
            values[i] = e.get(v);
        }
        return values;
    }

    private boolean needsVariableLog(ExecutionImpl e, Logger logger) {
        return logger != null && e.getRuntime().getLoggerLevel() == Logger.Level.INFO;
    }

    @Override
    public String toString() {
        String name = this.app.toString();
        // When the plugin keeps the default Object.toString form (class name, @, hash), only the
        // simple class name is shown.
        if (name.startsWith(this.app.getClass().getName())) {
            name = this.app.getClass().getSimpleName();
        }
        return name;
    }

    //==== debugger =============================================================

    @Override
    public void onAttachBreakpoint() {
        // Breakpoint hooks reach only plugins that implement DebuggerAction; other plugins ignore
        // them.
        if (this.app instanceof DebuggerAction) {
            ((DebuggerAction) this.app).onAttachBreakpoint();
        }
    }

    @Override
    public void onDetachBreakpoint() {
        if (this.app instanceof DebuggerAction) {
            ((DebuggerAction) this.app).onDetachBreakpoint();
        }
    }

}
