package kd.ai.gai.flow.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A map for many reads and few writes: get takes no lock, put copies the map under a lock.
 */
public class ReadLockFreeMap<K, V> {

    private volatile Map<K, V> map = new HashMap<K, V>();

    public V get(Object key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        Map<K, V> copy = new HashMap<K, V>(map);
        V old = copy.put(key, value);
        map = copy;
        return old;
    }
}
