/*
 * Common contract for flow element builders: identity, title, free-form attributes and the owning
 * flow builder.
 */
package kd.ai.gai.flow.flow.core;

public interface Builder {

	FlowBuilder getFlowBuilder();

	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	String getId();

	String getTitle();
}
