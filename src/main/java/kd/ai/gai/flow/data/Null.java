package kd.ai.gai.flow.data;

/**
 * Stands for null where null would mean "nothing there" (an empty result slot, say).
 */
public final class Null {

    public static final Null VALUE = new Null();

    private Null() {
    }

    public static Object wrap(Object value) {
        return value == null ? VALUE : value;
    }

    @Override
    public String toString() {
        return "null";
    }
}
