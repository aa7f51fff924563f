/*
 * Container contract of single put and take calls, used by Putter.
 */
package kd.ai.gai.flow.script.feature.tool.data;

public interface RestrictedList<E> {

	E take();

	void put(E e);
}
