/*
 * Pairs a schema of field names with a parallel value array; getProperty turns a name into an
 * index through the schema, and toString prefixes each value with its field when it has one.
 */
package kd.ai.gai.flow.script.data;

import java.util.Arrays;

import kd.ai.gai.flow.script.core.Repository;

/**
 * Values with field names, such as the value of {@code (a, b)}; scripts read a field as
 * {@code t.a}.
 */
public class Tuple implements Repository {

    private final Schema schema;
    private final Object[] values;

    public Tuple(Schema schema, Object[] values) {
        this.schema = schema;
        this.values = values;
    }

    @Override
    public Object getProperty(String name) {
        // The first matching field wins, so a duplicate name reads the earlier value; no match
        // returns null.
        int i = schema.indexOf(name);
        return i < 0 ? null : values[i];
    }

    @Override
    public boolean equals(Object obj) {
        // Only values are compared, so (a: 1) equals (b: 1).
        return obj instanceof Tuple && Arrays.equals(values, ((Tuple) obj).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            String field = schema.getField(i);
            if (field != null) {
                sb.append(field).append(": ");
            }
            sb.append(values[i]);
        }
        return sb.append(')').toString();
    }
}
