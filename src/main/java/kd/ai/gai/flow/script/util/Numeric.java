/*
 * Gives the arithmetic, string joining and ordering of script values. calc picks one of three
 * paths by operand types: double math when either side is a Double or Float, exact long math for
 * the integer types with a decimal fallback, and BigDecimal otherwise. compare splits numbers the
 * same way and falls back to string or Comparable order for other values. normalize brings equal
 * numbers to one representation, so that equal values are also equal objects.
 */
package kd.ai.gai.flow.script.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Arithmetic of script values. Integers stay Integer while they fit, then become Long, then
 * BigDecimal; a decimal literal is a BigDecimal; a Double or Float operand makes the result a
 * Double. Null counts as 0.
 */
public final class Numeric {

    private Numeric() {
    }

    /**
     * Rewrites the numbers in place so that equal values are equal objects: integral values as
     * Integer or Long, the others as BigDecimal.
     */
    public static void normalize(Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // NaN and the infinities are left alone because BigDecimal cannot hold them.
            if (v instanceof Number && !isNaN(v)) {
                BigDecimal d = toDecimal(v).stripTrailingZeros();
                // 2.50 strips to 2.5 and stays a decimal; 3.0 and 3.0f both become Integer 3; 1E+2
                // has scale -2 and becomes 100.
                values[i] = d.scale() <= 0 ? integral(d) : d;
            }
        }
    }

    public static Object add(Object a, Object b) {
        if (a instanceof CharSequence || b instanceof CharSequence) {
            // Concatenation wins when either side is text: 1 + "a" is "1a", and a null side joins
            // as "null".
            return String.valueOf(a) + b;
        }
        return calc('+', a, b);
    }

    public static Object calc(char op, Object a, Object b) {
        a = number(a);
        b = number(b);
        // Doubles follow IEEE rules, so 1.0 / 0 is Infinity and throws no exception.
        if (isFloating(a) || isFloating(b)) {
            double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
            switch (op) {
            case '+': return x + y;
            case '-': return x - y;
            case '*': return x * y;
            case '/': return x / y;
            default: return x % y;
            }
        }
        if (isIntegral(a) && isIntegral(b)) {
            // Short and Byte are widened to long as well; the exact methods throw on overflow, so
            // Long.MAX_VALUE + 1 falls through to BigDecimal, while Integer.MAX_VALUE + 1 is
            // simply the Long 2147483648.
            long x = ((Number) a).longValue(), y = ((Number) b).longValue();
            try {
                switch (op) {
                case '+': return narrow(Math.addExact(x, y), a, b);
                case '-': return narrow(Math.subtractExact(x, y), a, b);
                case '*': return narrow(Math.multiplyExact(x, y), a, b);
                case '/':
                    // An inexact quotient of integers is a decimal: 1 / 2 is 0.5.
                    if (y == 0 || x % y == 0) {
                        return narrow(x / y, a, b);
                    }
                    break;
                default: return narrow(x % y, a, b);
                }
            } catch (ArithmeticException e) {
                // Division or remainder by zero is rethrown instead of retried with BigDecimal.
                if (y == 0) {
                    throw e;
                }
            }
        }
        BigDecimal x = toDecimal(a), y = toDecimal(b);
        switch (op) {
        case '+': return x.add(y);
        case '-': return x.subtract(y);
        case '*': return x.multiply(y);
        // DECIMAL64 keeps 16 digits, so 1 / 3 gives 0.3333333333333333 rather than failing on an
        // endless expansion.
        case '/': return x.divide(y, MathContext.DECIMAL64);
        default: return x.remainder(y);
        }
    }

    public static Object negate(Object a) {
        // Computed as 0 - a, so calc's type rules apply: negating Integer.MIN_VALUE gives the Long
        // 2147483648.
        return calc('-', 0, a);
    }

    public static int compare(Object a, Object b) {
        if ((a == null || a instanceof Number) && (b == null || b instanceof Number)) {
            a = number(a);
            b = number(b);
            // NaN or infinity on either side, or doubles on both sides, compare as doubles; other
            // mixes go through BigDecimal, so a Double 0.1 equals a BigDecimal 0.1 by way of its
            // string form.
            if (isNaN(a) || isNaN(b) || isFloating(a) && isFloating(b)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof CharSequence && b instanceof CharSequence) {
            return a.toString().compareTo(b.toString());
        }
        // Other values compare only when a is Comparable and b is an instance of a's class; null
        // against a non-number fails.
        if (a instanceof Comparable && b != null && a.getClass().isInstance(b)) {
            @SuppressWarnings("unchecked")
            Comparable<Object> c = (Comparable<Object>) a;
            return c.compareTo(b);
        }
        throw new IllegalArgumentException(a + " and " + b + " cannot be compared.");
    }

    private static Object number(Object v) {
        if (v == null) {
            // null counts as 0 in both arithmetic and comparison.
            return 0;
        }
        if (v instanceof Number) {
            return v;
        }
        throw new IllegalArgumentException("'" + v + "' is not a number.");
    }

    private static boolean isFloating(Object v) {
        return v instanceof Double || v instanceof Float;
    }

    private static boolean isNaN(Object v) {
        return isFloating(v) && (Double.isNaN(((Number) v).doubleValue())
                || Double.isInfinite(((Number) v).doubleValue()));
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    private static Object narrow(long v, Object a, Object b) {
        // The result stays an Integer only when neither operand was a Long, so 1L + 1 stays the
        // Long 2.
        if (!(a instanceof Long) && !(b instanceof Long) && v == (int) v) {
            return (int) v;
        }
        return v;
    }

    private static Object integral(BigDecimal d) {
        try {
            long v = d.longValueExact();
            // Beyond the long range the BigDecimal itself is kept.
            return v == (int) v ? (Object) (int) v : (Object) v;
        } catch (ArithmeticException e) {
            return d;
        }
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (isIntegral(v)) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        // Double and Float go through their string form, so 0.1 becomes exactly 0.1 rather than
        // its binary value.
        return new BigDecimal(v.toString());
    }
}
