package kd.ai.gai.flow.flow.core.i.adapter;

import kd.ai.gai.flow.flow.core.plugin.Synchronizer;

/**
 * The READY phase every node has; the node-level debugger stops here when the node has no
 * application.
 */
public class Ready extends Hook {

    public Ready(Synchronizer sync) {
        super(READY, "ready", sync);
    }
}
