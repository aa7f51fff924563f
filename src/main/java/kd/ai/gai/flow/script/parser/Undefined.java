package kd.ai.gai.flow.script.parser;

/**
 * A value that is not set; it is false in conditions.
 */
public final class Undefined {

    public static final Undefined VALUE = new Undefined();

    private Undefined() {
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
