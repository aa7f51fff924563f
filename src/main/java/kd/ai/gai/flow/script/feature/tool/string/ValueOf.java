/*
 * Gives the ToString.toString text of its single argument and keeps null as null; any other number
 * of arguments throws IllegalArgumentException.
 */
package kd.ai.gai.flow.script.feature.tool.string;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * The text of a value; unlike toString, null stays null.
 */
public class ValueOf implements NativeFunction {

    @Override
    public String name() {
        return "valueOf";
    }

    @Override
    public final Object call(ScriptContext ctx, Object[] args) {
        if (args.length == 1) {
            return args[0] == null ? null : ToString.toString(args[0]);
        }
        throw new IllegalArgumentException("args.length is " + args.length);
    }

}
