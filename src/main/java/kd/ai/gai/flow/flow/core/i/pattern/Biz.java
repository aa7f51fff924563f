/*
 * Makes a node run an application: it compiles the application against the node, inserts the
 * invoke command and records the application on the node. When a callback is given, the flow is
 * flagged as having async nodes, the callback is compiled, and two pause commands are inserted
 * after the invoke command.
 */
package kd.ai.gai.flow.flow.core.i.pattern;

import kd.ai.gai.flow.flow.core.i.c.app.InvokeApplication;
import kd.ai.gai.flow.flow.core.i.c.common.Pause;
import kd.ai.gai.flow.flow.core.i.model.NodeImpl;
import kd.ai.gai.flow.flow.core.i.model.Pattern;
import kd.ai.gai.flow.flow.core.plugin.Application;
import kd.ai.gai.flow.flow.core.plugin.Callback;

public class Biz extends Pattern {

	private Application app;
	private Callback callback;

	public Biz(Application app, Callback callback) {
		super(500, "BIZ", "BIZ");

		this.app = app;
		this.callback = callback;
	}

	@Override
	public void apply(NodeImpl node) {

		app.compile(node);
		node.insert(new InvokeApplication(app));
		node.setApplication(app);
		if (callback != null) {
			node.getFlow().setHasAsyncNodes();
			callback.compile(node);

			// With no callback, no pauses are inserted, so execution moves on right after the
			// invoke command.
			node.insert(Pause.CMD_AFTER_APP_STARTED); // callback
			node.insert(Pause.CMD_AFTER_PARTIALLY_DONE);

			node.setCallback(callback);
		}
	}
}
