package kd.ai.gai.flow.script.parser;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;

/**
 * The literal null: statements hold no Java null, so this element stands for it and evaluates to
 * null.
 */
public final class Null implements Identifier, Evaluator {

    public static final Null KEYWORD = new Null();

    private Null() {
    }

    @Override
    public String name() {
        return "null";
    }

    @Override
    public Object eval(ScriptContext ctx) {
        return null;
    }

    @Override
    public String toString() {
        return name();
    }
}
