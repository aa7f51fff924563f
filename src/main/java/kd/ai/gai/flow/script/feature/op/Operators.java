/*
 * Defines the script's arithmetic, comparison, logical, assignment and increment operators and
 * registers them with an engine under fixed priorities. During analysis each operator turns its
 * operands into an Evaluator, so a Statement is built once and then evaluated against a
 * ScriptContext on each run. Binary and Logic evaluate their operands through Util. Assign and
 * Increment need a Storer on the left, which they get from storer, and storer rejects anything
 * else at analysis time. register must run before scripts are analyzed, so that the engine knows
 * these names.
 */
package kd.ai.gai.flow.script.feature.op;

import java.util.function.BinaryOperator;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.Storer;
import kd.ai.gai.flow.script.feature.op.compare.Equals;
import kd.ai.gai.flow.script.feature.op.compare.StrictEquals;
import kd.ai.gai.flow.script.util.DummyOperator;
import kd.ai.gai.flow.script.util.Numeric;

/**
 * The operators of expressions. Priorities, from loose to tight: assignments 2, || 17, && 18,
 * comparisons 21 and 22, + and - 24, * / % 25, the prefix and postfix operators 30.
 */
public final class Operators {

    private Operators() {
    }

    public static void register(LifeScriptEngine engine) {
        // '-' is the only Binary registered with 5 as its third argument, and Binary.analyze
        // treats a prefix position as negation; the compound assignments reuse the same Numeric
        // calls as their binary forms.
        engine.register(new Binary("+", 24, 4, Numeric::add));
        engine.register(new Binary("-", 24, 5, (a, b) -> Numeric.calc('-', a, b)));
        engine.register(new Binary("*", 25, 4, (a, b) -> Numeric.calc('*', a, b)));
        engine.register(new Binary("/", 25, 4, (a, b) -> Numeric.calc('/', a, b)));
        engine.register(new Binary("%", 25, 4, (a, b) -> Numeric.calc('%', a, b)));
        engine.register(new Binary("==", 21, 4, Equals::equals));
        engine.register(new Binary("!=", 21, 4, (a, b) -> !Equals.equals(a, b)));
        engine.register(new Binary("===", 21, 4, StrictEquals::equals));
        engine.register(new Binary("<", 22, 4, (a, b) -> Numeric.compare(a, b) < 0));
        engine.register(new Binary("<=", 22, 4, (a, b) -> Numeric.compare(a, b) <= 0));
        engine.register(new Binary(">", 22, 4, (a, b) -> Numeric.compare(a, b) > 0));
        engine.register(new Binary(">=", 22, 4, (a, b) -> Numeric.compare(a, b) >= 0));
        engine.register(new Logic("&&", 18));
        engine.register(new Logic("||", 17));
        engine.register(new Logic("!", 30));
        engine.register(new Assign("=", null));
        engine.register(new Assign("+=", Numeric::add));
        engine.register(new Assign("-=", (a, b) -> Numeric.calc('-', a, b)));
        engine.register(new Assign("*=", (a, b) -> Numeric.calc('*', a, b)));
        engine.register(new Assign("/=", (a, b) -> Numeric.calc('/', a, b)));
        engine.register(new Increment("++", 1));
        engine.register(new Increment("--", -1));
    }

    /**
     * a op b on the values of a and b; '-' is also the prefix minus.
     */
    private static final class Binary extends DummyOperator implements Constructor {
        /**
         * The combining function, applied to the values of both operands; the prefix form ignores
         * it.
         */
        private final BinaryOperator<Object> fn;

        Binary(String name, int priority, int type, BinaryOperator<Object> fn) {
            super(name, priority, type);
            this.fn = fn;
        }

        @Override
        public Object analyze(Statement statement, Position pos) throws ScriptException {
            // A prefix position means unary minus whatever the operator's name is. A literal
            // number is negated once here, so -3 becomes the constant -3 with no Evaluator;
            // anything else is negated on each evaluation.
            if (pos == Position.PREFIX) {
                Object a = pos.getOperand(statement, 0);
                if (a instanceof Number) {
                    return Numeric.negate(a);
                }
                return new Evaluator() {
                    @Override
                    public Object eval(ScriptContext ctx) {
                        return Numeric.negate(Util.eval(ctx, a));
                    }

                    @Override
                    public String toString() {
                        return "-" + a;
                    }
                };
            }
            Object a = pos.getOperand(statement, 0);
            Object b = pos.getOperand(statement, 1);
            // Both operands are evaluated on every call, a before b, with no short circuit, and fn
            // gets their values; with priorities 24 and 25, 1 + 2 * 3 prints as (1 + (2 * 3)).
            return new Evaluator() {
                @Override
                public Object eval(ScriptContext ctx) {
                    return fn.apply(Util.eval(ctx, a), Util.eval(ctx, b));
                }

                @Override
                public String toString() {
                    return "(" + a + " " + name() + " " + b + ")";
                }
            };
        }
    }

    /**
     * a && b and a || b evaluate b only when a does not decide; !a. The result is a Boolean.
     */
    private static final class Logic extends DummyOperator implements Constructor {

        Logic(String name, int priority) {
            // '!' is built with type 1, and the two infix operators are built with type 4.
            super(name, priority, name.equals("!") ? 1 : 4);
        }

        @Override
        public Object analyze(Statement statement, Position pos) throws ScriptException {
            Object a = pos.getOperand(statement, 0);
            // A prefix operand leaves b null, and eval reads that null as the sign to negate.
            Object b = pos == Position.PREFIX ? null : pos.getOperand(statement, 1);
            boolean and = name().equals("&&");
            return new Evaluator() {
                @Override
                public Object eval(ScriptContext ctx) {
                    boolean x = Util.test(a, ctx);
                    if (b == null) {
                        return !x;
                    }
                    // x == and decides whether b is needed. For && with x true, or for || with x
                    // false, the result is the test of b; otherwise it is x itself, so false &&
                    // f() and true || f() never evaluate f().
                    return x == and ? Util.test(b, ctx) : x;
                }

                @Override
                public String toString() {
                    return b == null ? "!" + a : "(" + a + " " + name() + " " + b + ")";
                }
            };
        }
    }

    /**
     * a = b, and a op= b for a = a op b; the value is the one stored.
     */
    private static final class Assign extends DummyOperator implements Constructor {
        private final BinaryOperator<Object> fn;

        Assign(String name, BinaryOperator<Object> fn) {
            // Every assignment shares priority 2, the loosest, so a = b + c stores the whole sum.
            super(name, 2, 4);
            this.fn = fn;
        }

        @Override
        public Object analyze(Statement statement, Position pos) throws ScriptException {
            // The left side must already be a Storer; a literal or any other expression fails
            // here, during analysis, not when the script runs.
            Storer target = storer(statement, pos);
            Object b = pos.getOperand(statement, 1);
            return new Evaluator() {
                @Override
                public Object eval(ScriptContext ctx) {
                    // The right side is evaluated before the target is read. For x += 2 with x =
                    // 3, value is 2, fn(3, 2) gives 5, and set stores and returns 5.
                    Object value = Util.eval(ctx, b);
                    if (fn != null) {
                        value = fn.apply(Util.eval(ctx, target), value);
                    }
                    return target.set(ctx, value);
                }

                @Override
                public String toString() {
                    return target + " " + name() + " " + b;
                }
            };
        }
    }

    /**
     * ++a and --a give the new value, a++ and a-- the old one. An unset variable is set to 0: a
     * counter starts there.
     */
    private static final class Increment extends DummyOperator implements Constructor {
        /**
         * +1 for ++ and -1 for --, added with Numeric.calc('+').
         */
        private final int delta;

        Increment(String name, int delta) {
            super(name, 30, 3);
            this.delta = delta;
        }

        @Override
        public Object analyze(Statement statement, Position pos) throws ScriptException {
            Storer target = storer(statement, pos);
            boolean prefix = pos == Position.PREFIX;
            return new Evaluator() {
                @Override
                public Object eval(ScriptContext ctx) {
                    Object old = Util.eval(ctx, target);
                    // An unset (null) variable becomes 0 whatever delta is, so ++x and --x on it
                    // both give 0. With x = 5, x++ stores 6 and returns 5, while ++x returns 6.
                    Object value = old == null ? Integer.valueOf(0) : Numeric.calc('+', old, delta);
                    target.set(ctx, value);
                    return prefix ? value : old;
                }

                @Override
                public String toString() {
                    return prefix ? name() + target : target + name();
                }
            };
        }
    }

    /**
     * Gives operand 0 as a Storer, or throws a ScriptException that carries the statement's line
     * and column.
     */
    private static Storer storer(Statement statement, Constructor.Position pos) throws ScriptException {
        Object target = pos.getOperand(statement, 0);
        if (!(target instanceof Storer)) {
            throw new ScriptException("'" + target + "' cannot be assigned (line " + statement.line() + ")", null, statement.line(),
                    statement.column());
        }
        return (Storer) target;
    }
}
