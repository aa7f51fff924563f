/*
 * Engine-side operations on a running instance: picking the deferred-choice branch, appending
 * child instances and jumping from a source to targets.
 */
package kd.ai.gai.flow.flow.core;

/**
 * 引擎服务，
 *
 */
public interface EnactmentService {

	/**
	 * 在延期选择结构中设置是哪一个节点进入启动状态
	 * 
	 * @param selected
	 * @param all
	 */
	void setDeferredChoice(String selected, String... all);

	void appendChildrenInstances(String id, Object... parameters);

	void jumpTo(String source, String... targets);
}
