package kd.ai.gai.flow.script.data;

/**
 * A range over values that are not numbers, such as {@code 'a' .. 'z'}.
 */
public class ValueRange<T extends Comparable<? super T>> implements Range {

    private final T lower;
    private final T upper;

    public ValueRange(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public Object getLBound() {
        return lower;
    }

    @Override
    public Object getUBound() {
        return upper;
    }

    @Override
    public String toString() {
        return lower + " .. " + upper;
    }
}
