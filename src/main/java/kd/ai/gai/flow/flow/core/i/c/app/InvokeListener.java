/*
 * Wraps a Listener plugin as a command under a caller-chosen label: it sets the trace tag, runs
 * the listener and returns NEXT, and does not catch exceptions from the listener.
 */
package kd.ai.gai.flow.flow.core.i.c.app;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.runtime.ExecutionImpl;
import kd.ai.gai.flow.flow.core.plugin.Listener;

public class InvokeListener extends Command {

    private Listener l;

    public InvokeListener(int label, Listener l) {
        super(label);
        this.l = l;
    }

    @Override
    public int invoke(ExecutionImpl e) {
        TraceUtil.setTag(e);
        this.l.execute(e);
        return NEXT;
    }

    @Override
    public String toString() {
        String name = this.l.toString();
        if (name.startsWith(this.l.getClass().getName())) {
            name = this.l.getClass().getSimpleName();
        }
        return "L: " + name;
    }

}
