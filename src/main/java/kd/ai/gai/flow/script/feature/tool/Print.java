/*
 * Concatenates the text of every argument with no separator, writing a null as "null", and prints
 * the result to System.out. Only the println instance adds a line end, and the call always gives
 * null.
 */
package kd.ai.gai.flow.script.feature.tool;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.core.NativeFunction;

/**
 * print(a, ..) writes the values to standard output; println(a, ..) ends the line.
 */
public class Print implements NativeFunction {

    private final boolean newLine;

    public Print(boolean newLine) {
        this.newLine = newLine;
    }

    @Override
    public String name() {
        return newLine ? "println" : "print";
    }

    @Override
    public Object call(ScriptContext ctx, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        if (newLine) {
            System.out.println(sb);
        } else {
            System.out.print(sb);
        }
        return null;
    }
}
