package kd.ai.gai.flow.script.util;

/**
 * Character classes of script texts.
 */
public final class Symbol {

    private Symbol() {
    }

    /**
     * Letters (Chinese ones included), '_', '@' and '#' start a name.
     */
    public static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '@' || c == '#';
    }

    public static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * True for every character that cannot be part of a name or a number.
     */
    public static boolean isSeparator(char c) {
        return !isNamePart(c) && !isNameStart(c) && c != '.';
    }
}
