package kd.ai.gai.flow.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One value per key, created by the factory on the first get of that key. A value that is null,
 * or a create that throws, is not kept.
 */
public class SingletonContainer<K, V> {

    public interface Factory<K, V> {

        V create(K key);
    }

    private final ConcurrentHashMap<K, V> values = new ConcurrentHashMap<K, V>();
    private final Factory<K, V> factory;

    public SingletonContainer(Factory<K, V> factory) {
        this.factory = factory;
    }

    public V get(K key) {
        V value = values.get(key);
        if (value != null) {
            return value;
        }
        synchronized (this) {
            value = values.get(key);
            if (value == null) {
                value = factory.create(key);
                if (value != null) {
                    values.put(key, value);
                }
            }
            return value;
        }
    }
}
