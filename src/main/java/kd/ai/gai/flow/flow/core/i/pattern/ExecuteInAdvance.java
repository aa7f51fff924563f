package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.c.composite.StartSubNodes4EXA;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

/**
 * The exaMerge node is started together with its block (StartSubNodes4EXA on the parent) and then
 * waits at its merge until the last branch that can reach it has arrived.
 */
public class ExecuteInAdvance extends Pattern {

    public static final Pattern PATTERN = new ExecuteInAdvance();

    private ExecuteInAdvance() {
        super(300, "EXA_MERGE", "MERGE");
    }

    @Override
    public void apply(NodeImpl node) {
        Routing.SMART_MERGE.apply(node);
        node.getParent().insert(StartSubNodes4EXA.CMD);
    }
}
