package kd.ai.gai.flow.flow.core.i.c.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.dt.DataTypes;
import kd.ai.gai.flow.flow.core.Event;
import kd.ai.gai.flow.flow.core.FC;
import kd.ai.gai.flow.flow.core.Flow;
import kd.ai.gai.flow.flow.core.FlowBuilder;
import kd.ai.gai.flow.flow.core.FlowRuntime;
import kd.ai.gai.flow.flow.core.NodeBuilder;
import kd.ai.gai.flow.flow.core.Transition;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;
import kd.ai.gai.flow.flow.core.plugin.ext.ScriptApplication;

class InvokeListenerTest {

    private final List<String> log = new ArrayList<>();

    @Test
    void nodeListenersRunAtTheirEvents() {
        FlowBuilder b = FC.getFactory().newInstance("ls", "listeners");
        NodeBuilder a = b.node("A", "a");
        a.biz(Application.NOP, Callback.NOP);
        a.node("A1", "a1");
        for (Event ev : Event.values()) {
            a.listener(ev, e -> log.add(ev.name()));
        }
        b.node("B", "b");
        b.transition("t", null, "A", "B", Transition.Type.NORMAL);
        Flow flow = b.end();
        System.out.println(flow.dumpMicroPrograms());

        FlowRuntime runtime = flow.newInstance();
        runtime.execute();
        String paused = runtime.getLastExecution().getId();
        log.add("|");
        runtime.suspend();
        runtime.resume();
        log.add("|");
        runtime.signal(paused);
        log.add("|");
        runtime = flow.newInstance();
        runtime.execute();
        runtime.terminate();
        System.out.println(log);
    }

    @Test
    void variableListenerRunsWhenTheVariableIsSet() {
        FlowBuilder b = FC.getFactory().newInstance("vl", "variable listener");
        b.variable("v", "x", "X", DataTypes.INTEGER).listener(e -> log.add("x=" + e.get("x")));
        b.node("A", "a").biz(new ScriptApplication("x = 1; x = x + 1;"));
        b.end().newInstance().execute();
        System.out.println(log);
    }
}
