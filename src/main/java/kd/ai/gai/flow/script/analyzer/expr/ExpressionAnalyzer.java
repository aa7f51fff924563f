package kd.ai.gai.flow.script.analyzer.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.context.Context;
import kd.ai.gai.flow.script.core.AbstractToolKit;
import kd.ai.gai.flow.script.core.Analyzer;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Constructor.Position;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.PropertyAccessor;
import kd.ai.gai.flow.script.core.Repository;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.core.Storer;
import kd.ai.gai.flow.script.core.ToolKit;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;
import kd.ai.gai.flow.script.feature.control.advanced.DebuggableContainer;
import kd.ai.gai.flow.script.statement.Arguments;
import kd.ai.gai.flow.script.statement.Block;
import kd.ai.gai.flow.script.statement.Invocation;
import kd.ai.gai.flow.script.util.DummyIdentifier;
import kd.ai.gai.flow.script.util.DummyOperator;

/**
 * Turns a statement of elements into an evaluator.
 * <ul>
 * <li>A Block stays as it is; its statements are analyzed already.</li>
 * <li>An Arguments {@code (a, b)} becomes an Arguments of the analyzed items, {@code [a, b]} a
 * ListConstructor; items with ':' make one MapConstructor.</li>
 * <li>A constructor that starts an expression gets the rest of it at Position.HEADER; a call form
 * {@code eval(x)} of a constructor that is no keyword gets its arguments as the operands.</li>
 * <li>The rest is parsed by operator priority: infix operators take the operands at their sides
 * (a higher priority binds tighter, assignments group from the right), prefix and postfix
 * operators the one after or before them. {@code f(a, b)}, {@code Kit.fn(a)},
 * {@code receiver.fn(a)} and {@code a.b} bind tightest.</li>
 * </ul>
 * Analyzers that need the statements before this one must take a priority below PRIORITY.
 */
public class ExpressionAnalyzer implements Analyzer {

    public static final int PRIORITY = 0;

    /**
     * The member operator: {@code a.b}, {@code Kit.fn(a)}, {@code receiver.fn(a)}.
     */
    public static final Operator MEMBER = new DummyOperator(".", 40, 4);

    /**
     * Separates the key and the value of a map entry.
     */
    public static final Operator COLON = new DummyOperator(":", 1, 4);

    /**
     * The terminator of the statements this analyzer made, so that a second analysis keeps them.
     */
    private static final Identifier ANALYZED = new DummyIdentifier("analyzed");

    /**
     * Assignments and everything below group from the right: a = b = 1.
     */
    private static final int RIGHT_TO_LEFT = 2;

    /**
     * The priority of the prefix and postfix operators, as in Operators.
     */
    private static final int UNARY = 30;

    @Override
    public int priority() {
        return PRIORITY;
    }

    @Override
    public Object analyze(Statement s) throws ScriptException {
        if (s instanceof Block || s.terminator() == ANALYZED) {
            return s;
        }
        Object[] els = s.getElements();
        if (s instanceof Arguments) {
            return arguments(s, els);
        }
        if (els.length == 0) {
            return s;
        }
        Object value = expression(s, els, 0, els.length);
        // A statement gets its line for breakpoints and errors.
        if (value instanceof Evaluator && !(value instanceof Debuggable) && !(value instanceof Storer)
                && !(value instanceof MapConstructor) && !(value instanceof ListConstructor)) {
            return new Line(value, s.line());
        }
        return value;
    }

    private Object arguments(Statement s, Object[] els) throws ScriptException {
        // (a; b; c): the parts are statements, analyzed already.
        List<Object> items = s.isBlock() ? Arrays.asList(els) : items(s, els, 0, els.length);
        if (s.terminator() != null && "]".equals(s.terminator().name())) {
            return new ListConstructor(items.toArray());
        }
        return mark(s.reconstruct(items.toArray()));
    }

    private static Statement mark(Statement s) {
        s.terminator(ANALYZED);
        return s;
    }

    /**
     * The items between commas; when one of them has a ':', they are the entries of one map.
     */
    private List<Object> items(Statement s, Object[] els, int from, int to) throws ScriptException {
        List<int[]> parts = new ArrayList<int[]>();
        boolean map = Arrays.asList(els).subList(from, to).contains(COLON);
        int start = from, colon = -1;
        for (int i = from; i <= to; i++) {
            // In a map a part without ':' joins the next one: the key of (k, v : m) is k, v.
            if (i == to || els[i] == Operator.COMMA && (colon >= 0 || !map)) {
                if (i == to && start == to && parts.isEmpty()) {
                    break;
                }
                parts.add(new int[] { start, colon, i });
                start = i + 1;
                colon = -1;
            } else if (els[i] == COLON && colon < 0) {
                colon = i;
            }
        }
        List<Object> items = new ArrayList<Object>(parts.size());
        if (!map) {
            for (int[] p : parts) {
                items.add(expression(s, els, p[0], p[2]));
            }
            return items;
        }
        Object[] keys = new Object[parts.size()];
        Object[] values = new Object[parts.size()];
        for (int i = 0; i < keys.length; i++) {
            int[] p = parts.get(i);
            if (p[1] < 0) {
                throw error(s, "':' is expected");
            }
            keys[i] = expression(s, els, p[0], p[1]);
            values[i] = expression(s, els, p[1] + 1, p[2]);
        }
        items.add(new MapConstructor(keys, values));
        return items;
    }

    private Object expression(Statement s, Object[] els, int from, int to) throws ScriptException {
        if (from == to) {
            throw error(s, "an expression is expected");
        }
        Object first = els[from];
        if (first instanceof Constructor && !(first instanceof Operator) && !isCall(els, from + 1, to, first)) {
            return header((Constructor) first, s, els, from, to);
        }
        for (int i = from; i < to; i++) {
            if (els[i] == Operator.COMMA || els[i] == COLON) {
                List<Object> items = items(s, els, from, to);
                if (items.size() == 1) {
                    return items.get(0);
                }
                // a, b: a sequence, as Util.evalList reads it.
                return mark(new Invocation(s.getEngine(), s.getContext(), items.toArray(), s.line()));
            }
        }
        Parser p = new Parser(s, els, from, to);
        Object value = p.parse(Integer.MIN_VALUE);
        if (p.pos < to) {
            throw error(s, "'" + els[p.pos] + "' is unexpected");
        }
        return value;
    }

    private static boolean isCall(Object[] els, int next, int to, Object constructor) {
        return next < to && els[next] instanceof Arguments && !(constructor instanceof NotExpression)
                && !(constructor instanceof StatementStart);
    }

    /**
     * The constructor gets the whole statement, or the elements from it to the end.
     */
    private static Object header(Constructor c, Statement s, Object[] els, int from, int to) throws ScriptException {
        Statement sub = els == s.getElements() && from == 0 && to == els.length ? s
                : new Invocation(s.getEngine(), s.getContext(), Arrays.copyOfRange(els, from, to), s.line());
        return c.analyze(sub, Position.HEADER);
    }

    private static Object[] prepend(Object first, Object[] rest) {
        Object[] elements = new Object[rest.length + 1];
        elements[0] = first;
        System.arraycopy(rest, 0, elements, 1, rest.length);
        return elements;
    }

    private static ScriptException error(Statement s, String message) {
        StringBuilder sb = new StringBuilder(message).append(':');
        for (Object el : s.getElements()) {
            sb.append(' ').append(el);
        }
        return new ScriptException(sb.append(" (line ").append(s.line()).append(')').toString(), null, s.line(),
                s.column());
    }

    private final class Parser {
        private final Statement s;
        private final Object[] els;
        private final int to;
        private int pos;

        Parser(Statement s, Object[] els, int from, int to) {
            this.s = s;
            this.els = els;
            this.pos = from;
            this.to = to;
        }

        Object parse(int min) throws ScriptException {
            Object left = unary();
            while (pos < to && els[pos] instanceof Operator) {
                Operator op = (Operator) els[pos];
                int priority = op.priority();
                if (priority < min) {
                    break;
                }
                if ((op.type() & 4) != 0) {
                    pos++;
                    Object right = parse(priority <= RIGHT_TO_LEFT ? priority : priority + 1);
                    left = apply(op, Position.INFIX, left, op, right);
                } else if ((op.type() & 2) != 0) {
                    pos++;
                    left = apply(op, Position.POSTFIX, left, op);
                } else {
                    break;
                }
            }
            return left;
        }

        private Object unary() throws ScriptException {
            if (pos == to) {
                throw error(s, "an operand is expected");
            }
            Object el = els[pos];
            if (el instanceof Operator && (((Operator) el).type() & 1) != 0) {
                pos++;
                // An operator that is infix too, like '-', has its infix priority: as a prefix it
                // takes the operand after it only.
                Object operand = parse((((Operator) el).type() & 4) != 0 ? UNARY : ((Operator) el).priority());
                return apply((Operator) el, Position.PREFIX, el, operand);
            }
            return chain(primary());
        }

        private Object primary() throws ScriptException {
            Object el = els[pos++];
            if (el instanceof Operator) {
                throw error(s, "'" + el + "' is unexpected");
            }
            if (el instanceof Constructor) {
                if (isCall(els, pos, to, el)) {
                    return callConstructor((Constructor) el, (Statement) els[pos++]);
                }
                int from = pos - 1;
                pos = to;
                return header((Constructor) el, s, els, from, to);
            }
            if (el instanceof Block) {
                // {} and {k: v} are maps.
                Block b = (Block) el;
                if (b.length() == 0) {
                    return new MapConstructor(new Object[0], new Object[0]);
                }
                if (b.length() == 1 && b.get(0) instanceof MapConstructor) {
                    return b.get(0);
                }
            } else if (el instanceof Arguments && ((Arguments) el).length() == 1) {
                return ((Arguments) el).get(0);
            }
            return el;
        }

        private Object callConstructor(Constructor c, Statement args) throws ScriptException {
            return c.analyze(new Invocation(s.getEngine(), s.getContext(), prepend(c, args.getElements()), s.line()),
                    Position.HEADER);
        }

        /**
         * Calls and members after an operand.
         */
        private Object chain(Object left) throws ScriptException {
            while (pos < to) {
                Object el = els[pos];
                if (el == MEMBER) {
                    pos++;
                    Object name = pos < to ? els[pos++] : null;
                    if (!(name instanceof Identifier)) {
                        throw error(s, "a name is expected after '.'");
                    }
                    if (pos < to && els[pos] instanceof Arguments) {
                        Object[] args = ((Statement) els[pos++]).getElements();
                        left = new MethodCall(s.getEngine(), left, ((Identifier) name).name(), args, s.line());
                    } else {
                        left = new Member(left, ((Identifier) name).name());
                    }
                } else if (el instanceof Arguments) {
                    pos++;
                    left = call(left, ((Statement) el).getElements());
                } else {
                    break;
                }
            }
            return left;
        }

        private Object call(Object fn, Object[] args) {
            return mark(new Invocation(s.getEngine(), s.getContext(), prepend(fn, args), s.line()));
        }

        private Object apply(Operator op, Position position, Object... elements) throws ScriptException {
            if (!(op instanceof Constructor)) {
                throw error(s, "'" + op + "' is unexpected");
            }
            return ((Constructor) op).analyze(new Invocation(s.getEngine(), s.getContext(), elements, s.line()),
                    position);
        }
    }

    /**
     * Reads a member: a function of a kit, an entry of a Context or a Map, a property of a
     * Repository or of an object with a registered PropertyAccessor.
     */
    static Object member(Object target, String name, Object el) {
        if (target == null) {
            throw new NullPointerException(el + " is null.");
        } else if (target instanceof ToolKit) {
            return ((ToolKit) target).get(name);
        } else if (target instanceof Context) {
            return ((Context) target).get(name);
        } else if (target instanceof Map) {
            return ((Map<?, ?>) target).get(name);
        } else if (target instanceof Repository) {
            return ((Repository) target).getProperty(name);
        }
        PropertyAccessor accessor = LifeScriptEngine.getPropertyAccessor(target.getClass());
        if (accessor == null) {
            throw new UnsupportedOperationException(el + "." + name + ": " + target.getClass().getName()
                    + " has no properties.");
        }
        return accessor.get(target, name);
    }

    private static final class Member implements Evaluator {
        private final Object target;
        private final String name;

        Member(Object target, String name) {
            this.target = target;
            this.name = name;
        }

        @Override
        public Object eval(ScriptContext ctx) {
            return member(Util.eval(ctx, target), name, target);
        }

        @Override
        public String toString() {
            return target + "." + name;
        }
    }

    /**
     * {@code Kit.fn(a)} calls the kit's fn(a); {@code receiver.fn(a)} calls fn(receiver, a) of the
     * first kit that is for the receiver, or else the function the member holds.
     */
    private static final class MethodCall extends DebuggableContainer implements Evaluator {
        private final LifeScriptEngine engine;
        private final Object target;
        private final String name;
        private final Object[] args;

        MethodCall(LifeScriptEngine engine, Object target, String name, Object[] args, int line) {
            super(null, line);
            this.engine = engine;
            this.target = target;
            this.name = name;
            this.args = args;
        }

        @Override
        public Object eval(ScriptContext ctx) {
            getBody(ctx);
            Object t = Util.eval(ctx, target);
            Object[] values = Util.evalArray(ctx, args);
            Object fn;
            if (t instanceof ToolKit) {
                fn = ((ToolKit) t).get(name);
            } else {
                ToolKit kit = findKit(t);
                if (kit != null) {
                    return ((NativeFunction) kit.get(name)).call(ctx, prepend(t, values));
                }
                fn = member(t, name, target);
            }
            if (!(fn instanceof NativeFunction)) {
                throw Invocation.createError(fn, this, line());
            }
            return ((NativeFunction) fn).call(ctx, values);
        }

        @SuppressWarnings("unchecked")
        private ToolKit findKit(Object t) {
            List<ToolKit> kits = (List<ToolKit>) engine.get(AbstractToolKit.TOOLKITS);
            if (kits != null) {
                for (ToolKit kit : kits) {
                    if (kit.isFor(t) && kit.get(name) instanceof NativeFunction) {
                        return kit;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder().append(target).append('.').append(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(args[i]);
            }
            return sb.append(')').toString();
        }
    }

    /**
     * A statement's evaluator with the statement's line.
     */
    private static final class Line extends DebuggableContainer implements Evaluator {

        Line(Object evaluator, int line) {
            super(evaluator, line);
        }

        @Override
        public Object eval(ScriptContext ctx) {
            return ((Evaluator) getBody(ctx)).eval(ctx);
        }

        @Override
        public String toString() {
            return directGetBody().toString();
        }
    }
}
