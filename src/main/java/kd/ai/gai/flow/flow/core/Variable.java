package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.dt.DataType;

/**
 * 变量
 * 
 * <p>
 * Flow Engine 变量，它只是用于源信息，不拥有存储实例。
 * </p>
 *
 */
public interface Variable extends VariableScope {

	/**
	 * 变量名称，
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 获取变量类型，
	 * 
	 * @return
	 */
	DataType getType();

	/**
	 * 获取变量初始值
	 * 
	 * @return
	 */
	Object getInitValue();

	/**
	 * 是否是节点变量，一般在子流程内部有效，每个子流程均有，并允许外部同名赋同名变量，但外部变量不共享（视常量）；
	 * 实实上，在系统中用户可选则传值，实例变量则超过传值范围。
	 * 
	 * @return
	 */
	boolean isTransient();

	/**
	 * 获取父可见域，如常量型变量，它的作用域为系统，运行期间，而传统的变量只隶属于流程模型内部。
	 * 
	 * @return
	 */
	VariableScope getParent();
}
