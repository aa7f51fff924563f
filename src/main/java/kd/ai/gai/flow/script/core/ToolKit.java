package kd.ai.gai.flow.script.core;

import kd.ai.gai.flow.script.LifeScriptEngine;

/**
 * A named set of functions, called as {@code Kit.fn(a)}, or as {@code receiver.fn(a)} on the
 * receivers the kit is for.
 */
public interface ToolKit extends Identifier {

    void registerOtherElements(LifeScriptEngine engine);

    boolean isFor(Object object);

    /**
     * The element registered in this kit under the name, or null.
     */
    Object get(String name);
}
