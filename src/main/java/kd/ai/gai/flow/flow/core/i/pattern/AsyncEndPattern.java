package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;

/**
 * Only labels a node as ASYNC_END; AsyncBeginPattern looks up this pattern and inserts all the
 * end-side commands.
 */
public class AsyncEndPattern extends Pattern {

	public AsyncEndPattern() {
		super(700, "ASYNC_END", "ASYNC_END");
	}

	@Override
	public void apply(NodeImpl node) {
	}
}
