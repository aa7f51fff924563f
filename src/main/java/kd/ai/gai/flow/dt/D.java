/*
 * Static helpers that coerce loosely typed values to double, long, int, trimmed string, boolean,
 * Timestamp and BigDecimal, mostly mapping null and blank text to zero, false or null. Timestamps
 * take epoch milliseconds, day counts or text, and text that isn't all digits goes to
 * TimestampUtil. The getDateFormat method picks a SimpleDateFormat pattern from the separators in
 * the text. The e and e2 methods turn any Throwable into something throwable at the call site, and
 * isFatal and isError classify failures by type and by the message text of the cause chain.
 */
package kd.ai.gai.flow.dt;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.dt.i.Hex;
import kd.ai.gai.flow.err.CommonError;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.StringUtil;

public class D {

    public final static Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Unlike l and i, blank text is not mapped to 0: it reaches Double.parseDouble and throws
     * NumberFormatException. A Boolean or other type throws IllegalArgumentException carrying the
     * value's text.
     */
    public static double d(Object value) {
        if (value == null) {
            return 0D;
        }

        if (value instanceof Number) {
            return ((Number)value).doubleValue();
        }

        if (value instanceof CharSequence) {
            return Double.parseDouble(value.toString());
        }

        throw new IllegalArgumentException(String.valueOf(value));
    }

    /**
     * Long is returned before the general Number branch, Boolean becomes 1 or 0, and Date gives
     * its epoch milliseconds. Other values are trimmed text, so " 42 " gives 42, blank gives 0,
     * and "1.5" throws from Long.parseLong.
     */
    public static long l(Object value) {
        if (value == null) {
            return 0L;
        }

        if (value instanceof Long) {
            return (Long)value;
        }

        if (value instanceof Number) {
            return ((Number)value).longValue();
        }

        if (value instanceof Boolean) {
            return (Boolean)value ? 1L : 0L;
        }

        if (value instanceof Date) {
            return ((Date)value).getTime();
        }

        return toLongFromString(value.toString().trim());
    }

    private static long toLongFromString(final String s) {
        if (s.length() == 0) {
            return 0L;
        }

        return Long.parseLong(s);
    }

    /**
     * Number.intValue truncates and wraps, so 2.9 gives 2 and 4294967297L gives 1. Text is trimmed
     * and may also be "true" or "false" in any case, which l does not accept.
     */
    public static int i(Object value) {
        if (value == null) {
            return 0;
        }

        if (value instanceof Number) {
            return ((Number)value).intValue();
        }

        if (value instanceof Boolean) {
            return (Boolean)value ? 1 : 0;
        }

        return toIntFromString(value.toString().trim());
    }

    private static int toIntFromString(final String s) {
        if (s.length() == 0) {
            return 0;
        }

        if ("true".equalsIgnoreCase(s)) {
            return 1;
        }

        if ("false".equalsIgnoreCase(s)) {
            return 0;
        }

        return Integer.parseInt(s);
    }

    /**
     * BigDecimal goes through toPlainString, so 1E+3 becomes "1000". Other values are trimmed, and
     * blank text returns null, so callers cannot tell blank from null.
     */
    public static String s(Object o) {
        if (o == null) {
            return null;
        }

        if (o instanceof BigDecimal) {
            return ((BigDecimal)o).toPlainString();
        }

        String s = o.toString();
        if (s == null) {
            return null;
        }

        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * The default is also used for blank text, since s maps it to null.
     */
    public static String s(Object o, String defaultString) {
        final String text = s(o);
        if (text != null) {
            return text;
        }

        return defaultString;
    }

    /**
     * Checks run in order: Boolean, single-byte array, Number (0.5 has intValue 0, so it is
     * false), then trimmed text matched against the false words before the true words. The Latin
     * words other than undefined, disable and enable ignore case; the others must match exactly.
     * Empty text is false, and unrecognised text throws IscBizException.
     */
    public static boolean x(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Boolean) {
            return (Boolean)o;
        }

        if (o instanceof byte[]) {
            return bytesToBoolean((byte[])o);
        }

        if (o instanceof Number) {
            return ((Number)o).intValue() != 0;
        }

        final String s = o.toString().trim();
        if (s.length() == 0) {
            return false;
        }

        if ("false".equalsIgnoreCase(s)
            || "0".equalsIgnoreCase(s)
            || "no".equalsIgnoreCase(s)
            || "off".equalsIgnoreCase(s)
            || "n".equalsIgnoreCase(s)
            || "f".equalsIgnoreCase(s)
            || "failed".equalsIgnoreCase(s)
            || "不同意".equals(s)
            || "拒绝".equals(s)
            || "驳回".equals(s)
            || "否".equals(s)
            || "undefined".equals(s)
            || "disable".equals(s)
            ) {
            return false;
        }

        if ("true".equalsIgnoreCase(s)
            || "1".equalsIgnoreCase(s)
            || "yes".equalsIgnoreCase(s)
            || "on".equalsIgnoreCase(s)
            || "y".equalsIgnoreCase(s)
            || "t".equalsIgnoreCase(s)
            || "ok".equalsIgnoreCase(s)
            || "success".equalsIgnoreCase(s)
            || "同意".equals(s)
            || "通过".equals(s)
            || "是".equals(s)
            || "enable".equals(s)
            ) {
            return true;
        }

        throw new IscBizException("invalid boolean string '" + s + "'.");
    }

    /**
     * Any length other than one, including an empty array, throws with the bytes hex-encoded in
     * the message.
     */
    private static boolean bytesToBoolean(final byte[] bytes) {
        if (bytes.length == 1) {
            return bytes[0] != 0;
        }

        throw new IllegalArgumentException(
            String.format(ResManager.loadKDString("byte数组（%s）的长度不是1，不能转换为boolean值。", "D_12", "isc-iscb-util"), Hex.encode(bytes)));
    }

    /**
     * Base date for Double day counts in t; it is parsed through t itself, which takes the
     * TimestampUtil path for this text.
     */
    private static final Date ZERO = t("1899-12-30");

    /**
     * A Double counts days from ZERO: 1.5 gives 1.5 × 86,400,000 = 129,600,000 ms after it,
     * truncated toward zero. Other Number types, such as Integer, fall through to text, and
     * all-digit text is epoch milliseconds, so "20200528" is read as a millisecond count, not a
     * date. A ParseException is rethrown through e.
     */
    public static Timestamp t(final Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Timestamp) {
            return (Timestamp)value;
        }

        if (value instanceof Date) {
            return new Timestamp(((Date)value).getTime());
        }

        // epoch milliseconds
        if (value instanceof Long) {
            return new Timestamp((Long)value);
        }

        // days since 1899-12-30
        if (value instanceof Double) {
            final double millis = (Double)value * 86_400_000L;
            return new Timestamp((long)millis + ZERO.getTime());
        }

        final String raw = value.toString();
        if (raw == null) {
            return null;
        }

        final String s = raw.trim();
        if (s.length() == 0) {
            return null;
        }

        if (isLong(s)) {
            return new Timestamp(Long.parseLong(s));
        }

        try {
            return TimestampUtil.parse(s);
        } catch (final ParseException e) {
            throw e(e);
        }
    }

    /**
     * Used to tell minute, second and zone forms apart, e.g. "2020-05-28T15:17:35+08:00" has 3
     * colons.
     */
    private static int colonCount(final String s) {
        int index = s.indexOf(':');
        int count = 0;
        while (index >= 0) {
            count++;
            index = s.indexOf(':', index + 1);
        }
        return count;
    }

    /**
     * Picks a SimpleDateFormat pattern from the separators present. A '.' selects a millisecond
     * pattern, two or more colons select seconds, and anything else selects minutes. A third colon
     * adds the zone offset. SimpleDateFormat reads every fraction digit as milliseconds, so a
     * fraction of more than three digits has no pattern and throws.
     */
    public static String getDateFormat(final String s) {
        String format = null;

        // The test requires a position above 0, so a leading 'T' does not select the ISO patterns.
        if (s.indexOf('T') > 0) {
            // 2020-05-28T15:17:35.248
            // 2020-05-28T15:17:35.437312+08:00
            // 2020-05-28T15:17:35.437312
            // 2020-05-28T15:17:35+08:00
            // 2020-05-28T15:17:35
            // 2020-05-28T15:17

            if (s.indexOf('.') > 0) {
                format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            } else if (colonCount(s) >= 2) {
                format = "yyyy-MM-dd'T'HH:mm:ss";
            } else {
                format = "yyyy-MM-dd'T'HH:mm";
            }
        } else if (s.indexOf(' ') > 0) {
            // 2020/05/28 15:17:35.248
            // 2020-05-28 15:17:35.437312+08:00
            // 2020-05-28 15:17:35.437312
            // 2020-05-28 15:17:35+08:00
            // 2020-05-28 15:17:35
            // 2020-05-28 15:17

            if (s.indexOf('-') > 0) {
                // 2020-05-28 15:17:35.248
                // 2020-05-28 15:17:35+08:00
                // 2020-05-28 15:17:35
                // 2020-05-28 15:17
                if (s.indexOf('.') > 0) {
                    format = "yyyy-MM-dd HH:mm:ss.SSS";
                } else if (colonCount(s) >= 2) {
                    format = "yyyy-MM-dd HH:mm:ss";
                } else {
                    format = "yyyy-MM-dd HH:mm";
                }
            } else if (s.indexOf('/') > 0) {
                // 2020/05/28 15:17:35.248
                // 2020/05/28 15:17:35
                // 2020/05/28 15:17
                if (s.indexOf('.') > 0) {
                    format = "yyyy/MM/dd HH:mm:ss.SSS";
                } else if (colonCount(s) >= 2) {
                    format = "yyyy/MM/dd HH:mm:ss";
                } else {
                    format = "yyyy/MM/dd HH:mm";
                }
            }

        } else if (s.indexOf('/') > 0) {
            // 2020/05/28
            // 2020/5/28
            format = "yyyy/MM/dd";
        } else if (s.indexOf('-') > 0) {
            // 2020-05-28
            format = "yyyy-MM-dd";
        } else if (s.indexOf(':') > 0) {
            // 15:17:35.248
            // 15:17:35
            // 15:17
            if (s.indexOf('.') > 0) {
                format = "HH:mm:ss.SSS";
            } else if (colonCount(s) >= 2) {
                format = "HH:mm:ss";
            } else {
                format = "HH:mm";
            }
        }

        // For "15:17:35.437312" the '.' is at 8 and end stops at 15; 15 − 8 = 7 > 4, so the format
        // is dropped. ".248" gives 4 and is kept.
        if (format != null && format.indexOf('S') > 0) {
            int end = s.indexOf('.') + 1;
            while (end < s.length() && Character.isDigit(s.charAt(end))) {
                end++;
            }
            if (end - s.indexOf('.') > 4) {
                format = null;
            }
        }
        // A third colon belongs to a zone offset such as +08:00.
        if (format != null && colonCount(s) == 3) {
            format += "XXX";
        }

        // Text with a space but neither '-' nor '/', with no recognised separator at all, or with
        // a fraction past milliseconds arrives here with a null format and throws.
        if (format != null) {
            return format;
        }

        throw new IscBizException("illegal datetime format, s='" + s + "'.");
    }

    /**
     * Only the digits 0–9 are accepted, so "-1" and "+1" return false. Empty text returns true,
     * but t never passes it. Digit strings beyond the long range pass here and then throw from
     * Long.parseLong.
     */
    public static boolean isLong(final String d) {
        final int length = d.length();
        for (int i = 0; i < length; i++) {
            final char c = d.charAt(i);
            if (c >= '0' && c <= '9') {
                continue;
            }
            return false;
        }

        return true;
    }

    /**
     * Null, blank text and a lone "-" give ZERO, and thousands commas are stripped, so "1,234.50"
     * gives 1234.50. Non-BigDecimal numbers go through toString, so Double 0.1 gives exactly 0.1.
     * Bad text throws NumberFormatException from the BigDecimal constructor.
     */
    public static BigDecimal n(final Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }

        if (value instanceof BigDecimal) {
            return (BigDecimal)value;
        }

        if (value instanceof Boolean) {
            return ((Boolean)value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }

        String s = value.toString().trim();
        if (s.length() == 0) {
            return BigDecimal.ZERO;
        }

        if (s.indexOf(',') >= 0) {
            s = s.replaceAll(",", "");
        }

        if (s.equals("-")) {
            return BigDecimal.ZERO;
        }

        return new BigDecimal(s);
    }

    /**
     * Returns rather than throws so callers write "throw D.e(x)". An Error is thrown right away,
     * and a checked exception is wrapped in IscBizException with its message and cause.
     */
    public static RuntimeException e(final Throwable e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException)e;
        }

        if (e instanceof Error) {
            throw (Error)e;
        }

        return new IscBizException(e.getMessage(), e);
    }

    /**
     * Checked exceptions are returned unchanged. Only a Throwable that is neither Exception nor
     * Error reaches e and gets wrapped.
     */
    public static Exception e2(final Throwable e) {
        if (e instanceof Exception) {
            return (Exception)e;
        }

        if (e instanceof Error) {
            throw (Error)e;
        }

        return e(e);
    }

    /**
     * InterruptedException leaves as the unchecked exception built by
     * CommonError.THREAD_INTERRUPTED.wrap.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (final InterruptedException e) {
            throw CommonError.THREAD_INTERRUPTED.wrap(e);
        }
    }

    /**
     * Null gives an empty string. A new SimpleDateFormat is built per call because instances hold
     * mutable parse state and can't be shared across threads.
     */
    public static String format(Date d, String format) {
        if (d == null) {
            return "";
        }

        SimpleDateFormat df = new SimpleDateFormat(format, Locale.CHINA);
        return df.format(d);
    }

    /**
     * 判断给定的异常是致命的（严重的）。
     *
     * @param error 要判断的异常。
     * @return 如果是致命的异常，则返回<code>true</code>；否则，返回<code>false</code>。
     */
    public static boolean isFatal(final Throwable error) {
        // Any Error is fatal. Otherwise the cause-chain message is searched for timeout markers in
        // three casings or Chinese, heap exhaustion or stack overflow, so "TimeOut" does not
        // match.
        if (error == null) {
            return false;
        }
        if (error instanceof Error) {
            return true;
        }
        final String text = StringUtil.getCascadeMessage(error);
        return text.contains("Timeout")
                || text.contains("timeout")
                || text.contains("TIMEOUT")
                || text.contains("超时")
                || text.contains("Java heap space")
                || text.contains("java.lang.StackOverflowError");
    }

    /**
     * Same test as isFatal without the timeout markers, so a timeout is fatal but not an error.
     */
    public static boolean isError(final Throwable error) {
        if (error == null) {
            return false;
        }

        if (error instanceof Error) {
            return true;
        }

        final String text = StringUtil.getCascadeMessage(error);
        return text.contains("Java heap space") || text.contains("java.lang.StackOverflowError");
    }

    /**
     * A null array throws, so asList(null) fails while asList((Object) null) gives a one-element
     * list. Lengths 0 and 1 give immutable lists; longer arrays give Arrays.asList, which is
     * fixed-size and backed by the caller's array.
     */
    public static <O> List<O> asList(final O... v) {
        if (v == null) {
            throw new NullPointerException(ResManager.loadKDString("不允许使用NULL调用本方法。", "D_11", "isc-iscb-util"));
        }

        switch (v.length) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(v[0]);
        }

        return Arrays.asList(v);
    }
}
