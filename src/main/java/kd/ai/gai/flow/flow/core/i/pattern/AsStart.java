/*
 * Provides a shared pattern instance that, when applied, marks a node as a start node of the flow.
 */
package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

public class AsStart extends Pattern {
    public static final Pattern PATTERN = new AsStart();

    private AsStart() {
        super(200, "AS_START", "AS_START");
    }

    @Override
    public void apply(NodeImpl node) {

        node.setStart(true);
    }

}
