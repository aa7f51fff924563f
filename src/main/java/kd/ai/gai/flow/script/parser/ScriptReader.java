package kd.ai.gai.flow.script.parser;

/**
 * Reads a script text character by character and knows the line (1-based) and column.
 */
public class ScriptReader {

    private final String text;
    private int pos;
    private int line = 1;
    private int column = 1;

    public ScriptReader(String text) {
        this.text = text;
    }

    /**
     * @return the character at the offset from the current one, or -1 after the end.
     */
    public int peek(int offset) {
        int i = pos + offset;
        return i < text.length() ? text.charAt(i) : -1;
    }

    public int peek() {
        return peek(0);
    }

    public char next() {
        char c = text.charAt(pos++);
        if (c == '\n') {
            line++;
            column = 1;
        } else {
            column++;
        }
        return c;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getText() {
        return text;
    }
}
