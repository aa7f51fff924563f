/*
 * Reference implements set by writing its name and returning the value.
 */
package kd.ai.gai.flow.script.core;

import javax.script.ScriptContext;

/**
 * An assignment target.
 */
public interface Storer {

    Object set(ScriptContext ctx, Object value);
}
