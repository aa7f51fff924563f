package kd.ai.gai.flow.script.feature.control.decision;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

import kd.ai.gai.flow.misc.Pair;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.analyzer.expr.MapConstructor;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.feature.control.loop.For;
import kd.ai.gai.flow.script.statement.Block;

/**
 * The value switch: {@code switch (value) {case1: result1, case2: result2, default: result}}; the
 * first case equal to the value gives its result (Switch2Evaluator).
 */
public class Switch implements Constructor, NotExpression {

    @Override
    public String name() {
        return "switch";
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        Object cases = statement.length() > 2 ? pos.getOperand(statement, 1) : null;
        // The braces hold one map of the cases, or nothing.
        if (!(cases instanceof Block) || ((Block) cases).length() > 1
                || ((Block) cases).length() == 1 && !(((Block) cases).get(0) instanceof MapConstructor)) {
            throw new ScriptException("switch (value) {case: result, ...} is expected: " + statement, null,
                    statement.line(), statement.column());
        }
        List<Pair<Object, Object>> items = new ArrayList<Pair<Object, Object>>();
        if (((Block) cases).length() == 1) {
            MapConstructor map = (MapConstructor) ((Block) cases).get(0);
            for (int i = 0; i < map.size(); i++) {
                items.add(new Pair<Object, Object>(map.getKey(i), map.getValue(i)));
            }
        }
        Object target = Util.getElement(statement, pos, 0);
        Object next = For.handleNextStatement(statement, pos, cases);
        return For.handleReturns(statement, next, new Switch2Evaluator(target, items, statement.line()));
    }
}
