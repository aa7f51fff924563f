/*
 * Marker interface with no methods; InvokeApplication implements it.
 */
package kd.ai.gai.flow.flow.core.i.c;

public interface DebuggerBreakpoint {
}
