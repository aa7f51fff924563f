package kd.ai.gai.flow.flow.core;

import java.util.Map;

/**
 * 表示需要支持键值对存储能力的类
 *
 * <p>
 * 在流程中,对于很多复杂的流程,如:拥有多事件分支,averageX个分支. 决定是这个分支应先的时候.需要记录下每个分支来或不来的标识信息.所以提供这个结构. <br />
 * 提供这个选项,但不建议每处都用,特别是在子流程中这么去用.用在主流程中,还能做做记录,用在子流程中,就必须要往全局场景中添加一个个的标识及分支走向信息字段.
 * </p>
 *
 */
public interface PropertyContainer {

	/**
	 * 设置属性
	 * 
	 * @param name
	 * @param value
	 */
	void setTransientProperty(String name, Object value);

	/**
	 * 获取属性
	 * 
	 * @param name
	 * @return
	 */
	Object getTransientProperty(String name);

	/**
	 * 设置对象属性
	 * 
	 * @param key
	 * @param value
	 */
	void setProperty(String key, Object value);

	/**
	 * 清除属性
	 * 
	 * @param key
	 */
	void clearProperty(String key);

	/**
	 * 
	 * @param key
	 * @return
	 */
	boolean hasProperty(String key);

	/**
	 * 
	 * @param id
	 * @return
	 */
	Object getProperty(String id);

	/**
	 * Properties by key, as stored through setProperty; the values are untyped.
	 */
	Map<String, ?> getProperties();

}
