/*
 * Helper routines shared by the script runtime: evaluating elements with script-line frames added
 * to errors, truthiness of values, engine-scope reads and writes, index search and copying for
 * argument arrays, and turning the tail of a parsed Statement into one analyzed expression. Errors
 * thrown by an Evaluator pass through eval, which can prepend a frame naming the script text and
 * line, and formatException later turns such a frame into message text. The signal helpers cast
 * the ScriptContext to LifeScriptContext, so they need contexts of that class.
 */
package kd.ai.gai.flow.script;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.exception.ErrorCode;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.script.analyzer.expr.ListConstructor;
import kd.ai.gai.flow.script.core.Constructor;
import kd.ai.gai.flow.script.core.Constructor.Position;
import kd.ai.gai.flow.script.core.Evaluator;
import kd.ai.gai.flow.script.core.NativeFunction;
import kd.ai.gai.flow.script.core.Reference;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.data.Nullable;
import kd.ai.gai.flow.script.feature.control.advanced.Debuggable;
import kd.ai.gai.flow.script.parser.Undefined;
import kd.ai.gai.flow.script.statement.Arguments;
import kd.ai.gai.flow.script.statement.Invocation;
import kd.ai.gai.flow.script.util.Symbol;

public final class Util {
	
    /**
     * A context map holding this key, with any value, turns off checkPatternStr.
     */
    public static final String DISABLE_REG_EXPR_CHECK = "#DISABLE_REG_EXPR_CHECK";
	
    /**
     * The get(ScriptContext, String) and set helpers read and write this scope only.
     */
    private static final int SCOPE = ScriptContext.ENGINE_SCOPE;

    public static boolean test(Object condition, ScriptContext ctx) {
        Object f = eval(ctx, condition);
        return objectToBoolean(f);
    }

    /**
     * Returns the index of the first element that is an instance of type, or -1; null elements
     * never match.
     */
    public static int find(Object[] args, Class<?> type) {
        for (int i = 0; i < args.length; i++) {
            if (type.isInstance(args[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int find(List<?> args, Class<?> type) {
        for (int i = 0; i < args.size(); i++) {
            if (type.isInstance(args.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static int find(Statement smt, Class<?> type) {
        for (int i = 0; i < smt.length(); i++) {
            if (type.isInstance(smt.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * dest must be one shorter than src and receives src minus the element at excludeIndex: with
     * four source elements and excludeIndex 1, dest gets src[0], src[2], src[3]; excludeIndex
     * equal to dest.length drops the last element.
     */
    public static void copy(Object[] src, Object[] dest, int excludeIndex) {
        if (excludeIndex == 0) {
            System.arraycopy(src, 1, dest, 0, dest.length);
        } else if (excludeIndex == dest.length) {
            System.arraycopy(src, 0, dest, 0, dest.length);
        } else {
            System.arraycopy(src, 0, dest, 0, excludeIndex);
            System.arraycopy(src, excludeIndex + 1, dest, excludeIndex, dest.length - excludeIndex);
        }
    }

    /**
     * Copies in iteration order, skipping position excludeIndex; an index beyond the collection
     * copies every element, so dest must then hold them all.
     */
    public static void copy(Collection<?> src, Object[] dest, int excludeIndex) {
        int i = 0;
        int j = 0;
        for (Object o : src) {
            if (i != excludeIndex) {
                dest[j++] = o;
            }
            i++;
        }
    }

    public static void set(ScriptContext ctx, String name, Object value) {
        ctx.setAttribute(name, value, SCOPE);
    }

    public static Object get(ScriptContext ctx, String name) {
        return ctx.getAttribute(name, SCOPE);
    }

    /**
     * Looks in the context map, then the engine, and otherwise stores a new Reference under the
     * name, so later lookups of that name in the same map find that Reference; a stored null
     * counts as absent.
     */
    public static Object get(String name, Map<String, Object> context, LifeScriptEngine engine) {
        Object value = context.get(name);
        if (value != null) {
            return value;
        }
        value = engine.get(name);
        if (value != null) {
            return value;
        }
        return createReference(name, context);
    }

    public static Object createReference(String name, Map<String, Object> context) {
        Reference r = Reference.create(name);
        context.put(name, r);
        return r;
    }

    /**
     * Non-Evaluator elements are returned as they are. Any Throwable from evaluation is rethrown
     * wrapped as SCRIPT_RUNTIME_ERROR; before that, a Debuggable element adds a frame with its
     * line unless the message starts with two spaces.
     */
    public static Object eval(ScriptContext ctx, Object el) {
        if (el instanceof Evaluator) {
            try {
                return ((Evaluator) el).eval(ctx);
            } catch (Throwable e) {
                String s = e.getMessage();
                if (s == null || !s.startsWith("  ")) {
                    if (el instanceof Debuggable) {
                        int line = ((Debuggable) el).line();
                        rewrite(el, e, line);
                    }
                }
                throw CommonError.SCRIPT_RUNTIME_ERROR.wrap(e);
            }
        }
        return el;
    }

    /**
     * Prepends a frame whose class and file names are localized texts and whose method is el's
     * text cut at its first separator per Symbol.isSeparator: a separator at index 5 keeps the
     * first five characters, while a separator at index 0 or none keeps the whole text. An empty
     * trace, or one whose top frame already has that class and file name, is left alone.
     */
    public static void rewrite(Object el, Throwable e, int line) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace.length == 0) {
            return;
        }
        String className = ResManager.loadKDString("脚本","Util_12", "isc-iscb-util");
        String fileName = ResManager.loadKDString("行号","Util_13", "isc-iscb-util");
        StackTraceElement trace = stackTrace[0];
        if (className.equals(trace.getClassName()) && fileName.equals(trace.getFileName())) {
            return;
        }
        String method = el.toString();
        int i = 0;
        while (i < method.length()) {
            if (!Symbol.isSeparator(method.charAt(i))) {
                i++;
                continue;
            }
            if (i > 0) {
                method = method.substring(0, i);
            }
            break;
        }
        StackTraceElement[] rewritten = new StackTraceElement[stackTrace.length + 1];
        rewritten[0] = new StackTraceElement(className, method, fileName, line);
        System.arraycopy(stackTrace, 0, rewritten, 1, stackTrace.length);
        e.setStackTrace(rewritten);
    }

    /**
     * Evaluates each element in order into a new array, leaving the input unchanged.
     */
    public static Object[] evalArray(ScriptContext ctx, Object[] array) {
        int length = array.length;
        Object[] values = new Object[length];
        for (int i = 0; i < length; i++) {
            values[i] = eval(ctx, array[i]);
        }
        return values;
    }

    /**
     * An Invocation of two or more elements evaluates its head: a NativeFunction head is called
     * with the invocation, and any other head becomes the first item of a list followed by the
     * remaining elements, each evaluated. Shorter invocations and other evaluators are simply
     * evaluated.
     */
    public static Object evalList(ScriptContext ctx, Object el) {
        if (el instanceof Invocation) {
            Invocation iv = (Invocation) el;
            if (iv.length() < 2) {
                return iv.eval(ctx);
            }
            Object fn = eval(ctx, iv.get(0));
            if (fn instanceof NativeFunction) {
                return Invocation.call(ctx, (NativeFunction) fn, iv);
            }
            ArrayList<Object> list = new ArrayList<>();
            list.add(fn);
            for (int i = 1; i < iv.length(); i++) {
                list.add(eval(ctx, iv.get(i)));
            }
            return list;
        } else if (el instanceof Evaluator) {
            return ((Evaluator) el).eval(ctx);
        } else {
            return el;
        }
    }

    /**
     * A one-element Arguments with a terminator collapses to its element, except when that element
     * is a ListConstructor.
     */
    public static Object unwrap(Object e) {
        if (e instanceof Arguments) {
            Arguments s = (Arguments) e;
            if (s.length() == 1 && s.terminator() != null) {
                Object first = s.get(0);
                if (!(first instanceof ListConstructor)) {
                    return first;
                }
            }
        }
        return e;
    }

    public static Object getElement(Statement statement, Position pos, int index) {
        Object el = pos.getOperand(statement, index);
        el = unwrap(el);
        return el;
    }

    public static Object getElement(Statement statement, int index) {
        Object el = statement.get(index);
        el = unwrap(el);
        return el;
    }

    /**
     * len is the last index, and the element there is never taken. With five elements, start 4
     * gives null, start 3 analyzes operand 3 alone, and start 1 joins operands 1 through 3 into
     * one Invocation.
     */
    public static Object getTail(Statement statement, Position pos, int start) throws ScriptException {
        int len = statement.length() - 1;
        if (start + 1 > len) {
            return null;
        }
        if (start + 1 == len) {
            return parseLast(statement, pos, start);
        } else {
            return parseTail(statement, pos, start);
        }
    }

    /**
     * A nested Statement is analyzed as it is; a lone Constructor is first wrapped in a
     * one-element Invocation; either result is then unwrapped.
     */
    public static Object parseLast(Statement statement, Position pos, int start) throws ScriptException {
        Object last = getElement(statement, pos, start);
        if (last instanceof Statement) {
            last = ((Statement) last).analyze();
        } else if (last instanceof Constructor) {
            last = new Invocation(statement.getEngine(), statement.getContext(), new Object[] { last },
                    statement.line()).analyze();
        }
        return unwrap(last);
    }

    /**
     * Operands from start up to the second-to-last index go into a new Invocation at the
     * statement's line and column, which is analyzed and unwrapped.
     */
    public static Object parseTail(Statement statement, Position pos, int start) throws ScriptException {
        ArrayList<Object> buffer = new ArrayList<>(statement.length() - 1);
        for (int i = start; i < statement.length() - 1; i++) {
            buffer.add(getElement(statement, pos, i));
        }
        Object analyzed = new Invocation(statement.getEngine(), statement.getContext(), statement.line(),
                statement.column(), null, buffer, false).analyze();
        return unwrap(analyzed);
    }

    /**
     * Reads each named value from engine scope in the order of params.
     */
    public static Object[] backup(ScriptContext ctx, String[] params) {
        Object[] bak = new Object[params.length];
        for (int i = 0; i < bak.length; i++) {
            bak[i] = get(ctx, params[i]);
        }
        return bak;
    }

    /**
     * Writes pairs only up to the shorter of the two arrays; any extra names keep their current
     * values.
     */
    public static void restore(ScriptContext ctx, String[] params, Object[] args) {
        int len = Math.min(params.length, args.length);
        for (int i = 0; i < len; i++) {
            set(ctx, params[i], args[i]);
        }
    }

    /**
     * The four signal helpers cast ctx to LifeScriptContext, so any other ScriptContext throws
     * ClassCastException.
     */
    public static void clearSignal(ScriptContext ctx) {
        ((LifeScriptContext) ctx).clearSignal();
    }

    /**
     * Unlike isBreak, reads the signal through takeSignal; both report true for any non-zero
     * signal.
     */
    public static boolean takeBreak(ScriptContext ctx) {
        return ((LifeScriptContext) ctx).takeSignal() != 0;
    }

    public static boolean isBreak(ScriptContext ctx) {
        return ((LifeScriptContext) ctx).getSignal() != 0;
    }

    public static void setSignal(ScriptContext ctx, int signal) {
        ((LifeScriptContext) ctx).setSignal(signal);
    }

    /**
     * Null, Undefined.VALUE, false, empty text, numeric zero, empty arrays, collections and maps,
     * and null Nullable values are false; other objects are true. Integer and Long compare
     * exactly, other numbers as double, so 0.0 is false and NaN is true.
     */
    public static boolean objectToBoolean(Object value) {
        if (value == null) {
            return false;
        } else if (value instanceof java.lang.Boolean) {
            return ((java.lang.Boolean) value).booleanValue();
        } else if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        } else if (value instanceof java.lang.Integer) {
            return ((Integer) value).intValue() != 0;
        } else if (value instanceof Long) {
            return ((Long) value).longValue() != 0l;
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d != 0d;
        } else if (value.getClass().isArray()) {
            return Array.getLength(value) > 0;
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).size() > 0;
        } else if (value instanceof Map) {
            return ((Map<?, ?>) value).size() > 0;
        } else if (value instanceof Nullable) {
            return !((Nullable) value).isNull();
        } else if (value == Undefined.VALUE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null is rejected; a pattern of two characters or fewer passes, as does one whose only '?' is
     * at index 0, so "a?" and "?ab" pass while "ab?" throws.
     */
    public static void checkPatternStr(Map<String, Object> ctx, String patternStr) {
        if (ctx.containsKey(DISABLE_REG_EXPR_CHECK)) {
            return;
        }
        if (patternStr == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("正则模式串不允许为空", "Util_6", "isc-iscb-util"));
        }
        if (patternStr.length() <= 2 || patternStr.indexOf('?', 1) < 0) {
            return;
        }
        String text = ResManager.loadKDString("正则模式串不允许包含“?“，复杂匹配逻辑请改用String.indexOf脚本函数或其他方式实现。", "Util_5", "isc-iscb-util");
        throw new IllegalArgumentException(text);
    }

    /**
     * Set once reflective access to Throwable's message field fails, so later calls skip
     * reflection.
     */
    private static volatile boolean detailMessageOmitted = false;

    private static volatile Field detailMessage;
    private static volatile Field codeMessage;

    /**
     * Replaces err's message in place through reflection, caching the Field; for an
     * IscBizException the ErrorCode message is replaced too. A lookup or set failure only sets the
     * flag and leaves the message unchanged, and the ErrorCode step still runs in that call.
     */
    public static void rewrite(Throwable err, String newMsg) {
        if (detailMessageOmitted) {
            return;
        }
        Field f = detailMessage;
        if (f == null) {
            try {
                f = Throwable.class.getDeclaredField("detailMessage");
                f.setAccessible(true);
                detailMessage = f;
            } catch (Throwable e) {
                detailMessageOmitted = true;
            }
        }
        if (f != null) {
            try {
                f.set(err, newMsg);
            } catch (Throwable e) {
                detailMessageOmitted = true;
            }
        }
        if (err instanceof IscBizException) {
            ErrorCode c = ((IscBizException) err).getErrorCode();
            rewrite(c, newMsg);
        }
    }

    private static volatile boolean codeMessageOmitted = false;

    /**
     * Same caching and failure handling as the Throwable version, with its own field and flag.
     */
    private static void rewrite(ErrorCode c, String newMsg) {
        if (codeMessageOmitted) {
            return;
        }
        Field f = codeMessage;
        if (f == null) {
            try {
                f = ErrorCode.class.getDeclaredField("message");
                f.setAccessible(true);
                codeMessage = f;
            } catch (Throwable e) {
                codeMessageOmitted = true;
            }
        }
        if (f != null) {
            try {
                f.set(c, newMsg);
            } catch (Throwable e) {
                codeMessageOmitted = true;
            }
        }
    }

	/**
	 * Appends method name and line when the top frame's class name is the literal text shown,
	 * which matches frames added by rewrite when the localized class name resolves to that text.
	 */
	public static String formatException(Exception e) {
	        String msg = e.getMessage();
	        StackTraceElement[] stackTrace = e.getStackTrace();
	        if (stackTrace != null && stackTrace.length > 0 && "脚本".equals(stackTrace[0].getClassName())) {
	            msg += "\n脚本：" + stackTrace[0].getMethodName() + "\n行号:" + stackTrace[0].getLineNumber();
	        }
	        return msg;
	}

}
