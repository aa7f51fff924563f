package kd.ai.gai.flow.script.feature.tool.data;

import java.util.PriorityQueue;

/**
 * Smallest first, by natural order: take removes the least element or gives null when empty.
 */
public class HeapProxy<E> extends PriorityQueue<E> implements RestrictedList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public E take() {
		return poll();
	}

	@Override
	public void put(E e) {
		add(e);
	}
}
