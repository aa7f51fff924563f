package kd.ai.gai.flow.script.feature.tool.data;

import java.util.ArrayDeque;

/**
 * Last in, first out: put and add push on top, take pops the top or gives null when empty.
 */
public class StackProxy<E> extends ArrayDeque<E> implements RestrictedList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public E take() {
		return pollLast();
	}

	@Override
	public void put(E e) {
		addLast(e);
	}
}
