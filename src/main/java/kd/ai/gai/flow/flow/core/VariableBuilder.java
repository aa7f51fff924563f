package kd.ai.gai.flow.flow.core;

import kd.ai.gai.flow.dt.DataType;
import kd.ai.gai.flow.flow.core.plugin.Listener;

/**
 * 变量构建器，用于流程本地域，是执行器独有的，受流程配置动态控制 获取和更新成功了。
 *
 */
public interface VariableBuilder extends Builder {

	/**
	 * 设置其初始化值
	 * 
	 * @param initValue
	 */
	void setInitValue(Object initValue);

	/**
	 * 设置是否为内部变量(transient)
	 * 
	 * @param trans
	 */
	void setTransient(boolean trans);

	/**
	 * 添加监听器，在变量被更新时会被触发，同时可以确保，在变量更新的事件中对变量值设置多值，以保障数据一致性。
	 * 
	 * @param listener
	 */
	void listener(Listener listener);

	/**
	 * 获取变量数据类型
	 * 
	 * @return
	 */
	DataType getDataType();

	/**
	 * 获取变量名
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 是否数组型变量
	 * 
	 * @return
	 */
	boolean isArray();
}
