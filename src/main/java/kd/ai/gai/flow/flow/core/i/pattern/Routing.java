/*
 * Each constant inserts a fixed command sequence into the node in array order, and apply does
 * nothing when the node already holds a command with the sequence's last label.
 */
package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.trans.Dispatch2NotClosed;
import kd.ai.gai.flow.flow.core.i.c.trans.LazyChoice;
import kd.ai.gai.flow.flow.core.i.c.trans.Merge;
import kd.ai.gai.flow.flow.core.i.c.trans.TransferNext;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

/**
 * Splits and merges: each puts its commands in the node's MERGE or TRANSFERRED_NEXT slot, unless
 * another pattern already filled it.
 */
public class Routing extends Pattern {

    public static final Pattern AND_SPLIT = new Routing("AND_SPLIT", "SPLIT", TransferNext.ALL);

    public static final Pattern MULTI_CHOICE = new Routing("MULTI_CHOICE", "SPLIT", TransferNext.MULTI);

    public static final Pattern DEFERRED_CHOICE = new Routing("DEFERRED_CHOICE", "SPLIT", LazyChoice.CMD);

    public static final Pattern AND_MERGE = new Routing("AND_MERGE", "MERGE", Dispatch2NotClosed.CMD, Merge.AND);

    public static final Pattern SMART_MERGE = new Routing("SMART_MERGE", "MERGE", Dispatch2NotClosed.CMD,
            Merge.SMART);

    private Command[] commands;

    private Routing(String name, String feature, Command... commands) {
        // Every routing pattern runs at priority 300, after AS_START and AS_END at 200.
        super(300, name, feature);
        this.commands = commands;
    }

    @Override
    public void apply(NodeImpl node) {
        // Only the last label is checked, so when it is taken none of the sequence goes in, not
        // even the leading Dispatch2NotClosed of the merges.
        if (node.findCommand(commands[commands.length - 1].getLabel()) != null) {
            return;
        }
        for (Command c : commands) {
            node.insert(c);
        }
    }
}
