package kd.ai.gai.flow.io;

/**
 * A source of objects, read one at a time (the script operator +> takes from it).
 */
public interface ObjectReader<T> {

    T read();
}
