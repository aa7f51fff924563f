package kd.ai.gai.flow.script.data;

/**
 * A value that may stand for null; a null one is false in conditions.
 */
public interface Nullable {

    boolean isNull();
}
