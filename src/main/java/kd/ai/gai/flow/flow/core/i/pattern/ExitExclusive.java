package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.c.Command;
import kd.ai.gai.flow.flow.core.i.c.common.TerminateSibling;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

/**
 * When the node completes, it terminates the executions of every other node of its block in the
 * same data area before it transfers, so the block need not wait for the other branches.
 */
public class ExitExclusive extends Pattern {

    public static final Pattern PATTERN = new ExitExclusive();

    private ExitExclusive() {
        super(300, "EXIT_EXCLUSIVE", "EXIT_EXCLUSIVE");
    }

    @Override
    public void apply(NodeImpl node) {
        TerminateSibling c = new TerminateSibling(node, Command.CANCEL_SIBLING_BEFORE_TRANSFERRING);
        for (NodeImpl sibling : node.getParent().getChildren()) {
            if (sibling != node) {
                c.addExclusiveNode(sibling.getId());
            }
        }
        node.insert(c);
    }
}
