package kd.ai.gai.flow.misc;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The text of s, cut to at most maxLen characters; null stays null.
     */
    public static String trim(Object s, int maxLen) {
        if (s == null) {
            return null;
        }
        String text = s.toString();
        return text.length() > maxLen ? text.substring(0, maxLen) : text;
    }

    /**
     * The toString() of the error and of each of its causes, one a line; never null.
     */
    public static String getCascadeMessage(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(t);
        }
        return sb.toString();
    }
}
