/*
 * Evaluates a switch-style expression: the target is evaluated once, then each item's label is
 * evaluated in list order, and the first item whose label equals the value, or is the default
 * marker, has its value evaluated and returned; with no match the result is null.
 */
package kd.ai.gai.flow.script.feature.control.decision;

import java.util.List;

import javax.script.ScriptContext;

import kd.ai.gai.flow.misc.Pair;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.feature.op.compare.Equals;

final class Switch2Evaluator extends DebuggableSwitch implements Evaluator {
    private final Object target;

    Switch2Evaluator(Object target, List<Pair<Object, Object>> items, int line) {
        super(items, line);
        this.target = target;
    }

    @Override
    public Object eval(ScriptContext ctx) {
        List<Pair<Object, Object>> items = super.getItems(ctx);
        Object value = Util.eval(ctx, target);
        for (Pair<Object, Object> item : items) {
            Object label = Util.eval(ctx, item.getKey());
            // A default label matches at its own position, so any items after it are never tried,
            // even one whose label equals the value.
            if (!Equals.equals(value, label) && label != Analyzer.DEFAULT) continue;
            return Util.eval(ctx, item.getValue());
        }
        return null;
    }
}
