package kd.ai.gai.flow.flow.core;

/**
 * A builder that owns variables and can also create nodes inside itself.
 */
public interface BlockBuilder extends VariableScopeBuilder {

	/**
	 * 创建一个节点
	 *
	 * @param id
	 * @param name
	 * @return
	 */
	NodeBuilder node(String id, String name);

}
