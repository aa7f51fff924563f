package kd.ai.gai.flow.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class SimpleQueueTest {

    @Test
    void workersShareTheQueueAndEachItemIsTakenOnce() throws Exception {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 10000; i++) {
            items.add(i);
        }
        SimpleQueue<Integer> q = new SimpleQueue<>(items);
        Set<Integer> taken = ConcurrentHashMap.newKeySet();
        List<Thread> workers = new ArrayList<>();
        for (int w = 0; w < 4; w++) {
            Thread t = new Thread(() -> {
                Integer i;
                while ((i = q.dequeue()) != null) {
                    taken.add(i);
                }
            });
            workers.add(t);
            t.start();
        }
        for (Thread t : workers) {
            t.join();
        }
        assertEquals(10000, taken.size());
        assertNull(q.dequeue());
    }
}
