package kd.ai.gai.flow.script.core;

/**
 * Reads the properties of one class for the member operator: {@code target.property}.
 */
public interface PropertyAccessor {

    Class<?> targetClass();

    Object get(Object target, String property);
}
