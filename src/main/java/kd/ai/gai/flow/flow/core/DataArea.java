package kd.ai.gai.flow.flow.core;

import java.util.List;

/**
 * 数据区
 *
 */
public interface DataArea extends PropertyContainer {

	/**
	 * 获取执行器标识
	 * 
	 * @return
	 */
	String getId();

	/**
	 * 在层次结构中获取父接口，根一般没有父
	 * 
	 * @return
	 */
	DataArea getParent();

	/**
	 * 获取所有子接口
	 * 
	 * @return
	 */
	List<? extends DataArea> getChildren();

	/**
	 * 获取运行时
	 * 
	 * @return
	 */
	FlowRuntime getRuntime();

	/**
	 * 获取变量值，
	 * 
	 * @param variable
	 * @return
	 */
	Object getAt(Variable variable);

	/**
	 * 获取指定实例的变量值，通常用在有变量作用域的模型中
	 * 
	 * @param instanceId
	 * @return
	 */
	Object getAt(int instanceId);

	/**
	 * 获取流程模型
	 * 
	 * @return
	 */
	Flow getFlow();
}
