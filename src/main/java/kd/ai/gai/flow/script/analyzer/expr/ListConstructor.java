package kd.ai.gai.flow.script.analyzer.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.ScriptContext;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Evaluator;

/**
 * The analyzed literal {@code [a, b]}; it evaluates to a new list each time.
 */
public class ListConstructor implements Evaluator {

    private final Object[] items;

    public ListConstructor(Object[] items) {
        this.items = items;
    }

    /**
     * The analyzed items, such as the names of the pattern in {@code for ([a, b] : x)}.
     */
    public Object[] getItems() {
        return items;
    }

    @Override
    public Object eval(ScriptContext ctx) {
        List<Object> list = new ArrayList<Object>(items.length);
        for (Object item : items) {
            list.add(Util.eval(ctx, item));
        }
        return list;
    }

    @Override
    public String toString() {
        return Arrays.toString(items);
    }
}
