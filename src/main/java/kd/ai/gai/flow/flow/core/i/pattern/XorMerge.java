package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

/**
 * Plain merge: every arrival goes on at once in an execution of its own. It only keeps the node
 * from the implicit join of several arrivals.
 */
public class XorMerge extends Pattern {

    public static final Pattern PATTERN = new XorMerge();

    private XorMerge() {
        super(300, "XOR_MERGE", "MERGE");
    }

    @Override
    public void apply(NodeImpl node) {
    }
}
