package kd.ai.gai.flow.script.context;

import java.util.Collections;

/**
 * Named values a script reads and writes, supplied by the host.
 */
public interface Context {

    /**
     * Holds nothing and refuses every write.
     */
    Context EMPTY = new ReadOnlyContext(new MapContext(Collections.emptyMap()));

    Object get(String property);

    /**
     * @return false when the context refuses the value.
     */
    boolean set(String property, Object value);

    boolean contains(String property);
}
