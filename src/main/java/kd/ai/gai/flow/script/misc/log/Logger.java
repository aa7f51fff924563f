/*
 * A one-method sink that takes a single debug message string.
 */
package kd.ai.gai.flow.script.misc.log;

public interface Logger {

	void debug(String message);
}
