package kd.ai.gai.flow.script.core;

/**
 * An object whose properties scripts read by name.
 */
public interface Repository {

    Object getProperty(String name);
}
