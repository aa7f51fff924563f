package kd.ai.gai.flow.script.feature.tool.data;

import java.util.ArrayDeque;

/**
 * First in, first out: put and add append, take removes the head or gives null when empty.
 */
public class QueueProxy<E> extends ArrayDeque<E> implements RestrictedList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public E take() {
		return pollFirst();
	}

	@Override
	public void put(E e) {
		addLast(e);
	}
}
