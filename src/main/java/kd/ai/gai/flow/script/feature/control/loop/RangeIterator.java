/*
 * Iterates the integers from start to end inclusive, counting up or down, and reports the original
 * bound values as a Range. The direction is fixed when the iterator is built. Iteration moves
 * start forward, so each instance can be walked only once.
 */
package kd.ai.gai.flow.script.feature.control.loop;

import java.util.Iterator;

import kd.ai.gai.flow.script.data.Range;

public class RangeIterator implements Iterator<Integer>, Range {
	private int start;
	private int end;
	private int step;
	private Object startValue;
	private Object endValue;

	public RangeIterator(final int start, final int end, final Object startValue, final Object endValue) {
		this.start = start;
		this.end = end;
		// Equal bounds give step -1, and hasNext still admits start once, so 3 .. 3 yields just 3.
		this.step = start < end ? 1 : -1;
		this.startValue = startValue;
		this.endValue = endValue;
	}

	@Override
	public boolean hasNext() {
		if (step > 0) {
			return start <= end;
		}
		return start >= end;
	}

	@Override
	public Integer next() {
		// next does not check hasNext; 5 .. 3 yields 5, 4, 3, and a further call would return 2.
		int next = start;
		start += step;
		return next;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return startValue + " .. " + endValue;
	}

	@Override
	public Object getLBound() {
		return startValue;
	}

	@Override
	public Object getUBound() {
		return endValue;
	}
}
