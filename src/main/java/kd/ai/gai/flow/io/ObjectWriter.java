package kd.ai.gai.flow.io;

/**
 * A sink of objects, written one at a time (the script operator <+ puts into it). Writes become
 * final with commit, are dropped with rollback, and close ends the writer.
 */
public interface ObjectWriter<T> {

    void write(T o);

    void commit();

    /**
     * @return whether anything was rolled back.
     */
    boolean rollback(Throwable cause);

    void close();
}
