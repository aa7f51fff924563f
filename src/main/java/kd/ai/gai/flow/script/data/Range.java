package kd.ai.gai.flow.script.data;

/**
 * The value of {@code a .. b}, both bounds included.
 */
public interface Range {

    Object getLBound();

    Object getUBound();
}
