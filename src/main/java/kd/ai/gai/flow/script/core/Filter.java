/*
 * Declares a single test of whether a value is contained.
 */
package kd.ai.gai.flow.script.core;

public interface Filter {

    boolean contains(Object value);
}
