/*
 * Provides a shared pattern instance that, when applied, marks a node as an end node of the flow.
 */
package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

public class AsEnd extends Pattern {
    public static final Pattern PATTERN = new AsEnd();

    private AsEnd() {
        super(200, "AS_END", "AS_END");
    }

    @Override
    public void apply(NodeImpl node) {

        node.setEnd(true);
    }

}
