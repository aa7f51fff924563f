package kd.ai.gai.flow.flow.core.i.model;

import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.flow.flow.core.ProcessElement;

/**
 * Base of every model element: the owning flow, an id, a title and free attributes.
 */
public abstract class AbstractElement implements ProcessElement {

	private FlowImpl flow;
	private String id;
	private String title;
	private Map<String, Object> attributes = new HashMap<>(4);

	protected AbstractElement(FlowImpl flow, String id, String title) {
		this.flow = flow;
		this.id = id;
		this.title = title;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public FlowImpl getFlow() {
		return flow;
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Called once by FlowImpl.compile, after the whole model has been built.
	 */
	abstract void compile();

	@Override
	public String toString() {
		return title == null ? id : id + "(" + title + ")";
	}
}
