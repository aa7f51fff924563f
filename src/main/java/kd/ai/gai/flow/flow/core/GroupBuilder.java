package kd.ai.gai.flow.flow.core;

/**
 * 组定义构建器
 *
 */
public interface GroupBuilder extends VariableScopeBuilder {

	/**
	 * 添加成员
	 * 
	 * @param id
	 */
	void addMember(String id);
}
