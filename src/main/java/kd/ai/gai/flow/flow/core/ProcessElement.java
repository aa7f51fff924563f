package kd.ai.gai.flow.flow.core;

import java.util.Map;

import kd.ai.gai.flow.misc.mem.ObjectSizeIgnored;

/**
 * 流程原元素接口，此接口表示一个可以附带属性键值对（如：NONE扩展），可唯一标识且可异步加载实现的元素，
 * 它们有：Flow, Node, Transition, Group, Variable 等。
 *
 * 
 */
public interface ProcessElement extends ObjectSizeIgnored {

	/**
	 * 获取流程元素标识，
	 * 
	 * @return
	 */
	String getId();

	/**
	 * 标题
	 * 
	 * @return
	 */
	String getTitle();

	/**
	 * 获取拥有此元素的模型
	 * 
	 * @return
	 */
	Flow getFlow();

	/**
	 * 设置属性
	 * 
	 * @param name
	 * @param value
	 */
	void setAttribute(String name, Object value);

	/**
	 * 获取属性
	 * 
	 * @param name
	 * @return
	 */
	Object getAttribute(String name);

	/**
	 * 获取所有的属性
	 * 
	 * @return
	 */
	Map<String, Object> getAttributes();

}
