package kd.ai.gai.flow.script.feature.control.decision;

import java.util.Arrays;
import java.util.Set;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;
import kd.ai.gai.flow.script.statement.Block;
import kd.ai.gai.flow.script.statement.Invocation;
import kd.ai.gai.flow.script.util.DummyIdentifier;

/**
 * {@code if (cond) {..} else {..}}; a branch is a braced block or the elements up to its 'else' or
 * the end, an 'else' belonging to the nearest 'if' without one; {@code else if} nests. Statements
 * after the last braced branch follow the if.
 */
public class If implements Constructor, NotExpression {

    public static final DummyIdentifier ELSE = new DummyIdentifier("else");

    @Override
    public String name() {
        return "if";
    }

    @Override
    public String toString() {
        return name();
    }

    @Override
    public Object analyze(Statement statement, Position pos) throws ScriptException {
        int len = statement.length();
        if (pos != Position.HEADER || len < 3) {
            throw new ScriptException("if (condition) {...} is expected (line " + statement.line() + ")", null, statement.line(),
                    statement.column());
        }
        Object condition = Util.getElement(statement, pos, 0);
        int e = 2, ifs = 0;
        // Each if in the branch takes the first else after it, before this if.
        while (e < len && (statement.get(e) != ELSE || ifs-- > 0)) {
            if (statement.get(e) instanceof If) {
                ifs++;
            }
            e++;
        }
        Object then, otherwise = null, next = null;
        if (statement.get(2) instanceof Block && (e == 3 || e == len)) {
            then = statement.get(2);
            if (e == len && len > 3) {
                next = rest(statement, 3, len);
            }
        } else {
            then = rest(statement, 2, e);
        }
        if (e + 1 < len) {
            if (statement.get(e + 1) instanceof Block) {
                otherwise = statement.get(e + 1);
                next = e + 2 < len ? rest(statement, e + 2, len) : null;
            } else {
                otherwise = rest(statement, e + 1, len);
            }
        }
        Object eva = new IfEvaluator(condition, then, otherwise, statement.line());
        return next == null ? eva
                : new Block(statement.getEngine(), statement.getContext(), statement.line(), new Object[] { eva, next });
    }

    private static Object rest(Statement statement, int from, int to) throws ScriptException {
        Object[] els = Arrays.copyOfRange(statement.getElements(), from, to);
        return new Invocation(statement.getEngine(), statement.getContext(), els, statement.line()).analyze();
    }

    private static final class IfEvaluator implements Evaluator, Debuggable {
        private final Object condition, then, otherwise;
        private final int line;

        IfEvaluator(Object condition, Object then, Object otherwise, int line) {
            this.condition = condition;
            this.then = then;
            this.otherwise = otherwise;
            this.line = line;
        }

        @Override
        public Object eval(ScriptContext ctx) {
            return Util.eval(ctx, Util.test(condition, ctx) ? then : otherwise);
        }

        @Override
        public String toString() {
            return "if " + condition + " " + then + (otherwise == null ? "" : " else " + otherwise);
        }

        @Override
        public boolean attachBreakpoint(int line) {
            return (then instanceof Debuggable && ((Debuggable) then).attachBreakpoint(line))
                    || (otherwise instanceof Debuggable && ((Debuggable) otherwise).attachBreakpoint(line));
        }

        @Override
        public void detachBreakpoint(int line) {
            for (Object o : new Object[] { then, otherwise }) {
                if (o instanceof Debuggable) {
                    ((Debuggable) o).detachBreakpoint(line);
                }
            }
        }

        @Override
        public void collectBreakpoints(Set<Integer> breakpoints) {
            for (Object o : new Object[] { then, otherwise }) {
                if (o instanceof Debuggable) {
                    ((Debuggable) o).collectBreakpoints(breakpoints);
                }
            }
        }

        @Override
        public int line() {
            return line;
        }
    }
}
