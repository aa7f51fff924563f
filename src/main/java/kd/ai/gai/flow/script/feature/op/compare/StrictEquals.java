package kd.ai.gai.flow.script.feature.op.compare;

import java.util.Objects;

/**
 * The equality of '===': values of the same class that are equal.
 */
public final class StrictEquals {

    private StrictEquals() {
    }

    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getClass() == b.getClass() && Objects.deepEquals(a, b);
    }
}
