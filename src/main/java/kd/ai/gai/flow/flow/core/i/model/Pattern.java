package kd.ai.gai.flow.flow.core.i.model;

/**
 * Compiles a node feature into commands of the node's micro program. Patterns of a node are applied
 * by ascending priority.
 */
public abstract class Pattern {

	private int priority;
	private String name;
	private String[] features;

	protected Pattern(int priority, String name, String... features) {
		this.priority = priority;
		this.name = name;
		this.features = features;
	}

	public int getPriority() {
		return priority;
	}

	public String getName() {
		return name;
	}

	public String[] getFeatures() {
		return features;
	}

	public abstract void apply(NodeImpl node);

	@Override
	public String toString() {
		return name;
	}
}
