package kd.ai.gai.flow.data;

import java.util.ArrayDeque;
import java.util.List;

/**
 * A queue over a fixed list of items, shared by several threads.
 */
public class SimpleQueue<T> {

    private final ArrayDeque<T> items;

    public SimpleQueue(List<T> items) {
        this.items = new ArrayDeque<T>(items);
    }

    /**
     * The next item, or null when the queue is empty.
     */
    public synchronized T dequeue() {
        return items.poll();
    }
}
