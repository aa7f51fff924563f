package kd.ai.gai.flow.script.core;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.Util;

/**
 * A variable: a name that is neither in the compile context nor registered in the engine.
 */
public class Reference implements Identifier, Evaluator, Storer {

    private final String name;

    private Reference(String name) {
        this.name = name;
    }

    public static Reference create(String name) {
        return new Reference(name);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Object eval(ScriptContext ctx) {
        return Util.get(ctx, name);
    }

    @Override
    public Object set(ScriptContext ctx, Object value) {
        Util.set(ctx, name, value);
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
