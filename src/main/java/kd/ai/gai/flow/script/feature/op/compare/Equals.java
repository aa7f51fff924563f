/*
 * Compares in this order: identity, then null (null equals only null), numbers by Numeric.compare,
 * CharSequences by their text so that a StringBuilder can equal a String, and everything else,
 * arrays included, by Objects.deepEquals.
 */
package kd.ai.gai.flow.script.feature.op.compare;

import java.util.Objects;

import kd.ai.gai.flow.script.util.Numeric;

/**
 * The equality of '==': numbers by value (1 == 1.0), texts by their characters, arrays by their
 * elements.
 */
public final class Equals {

    private Equals() {
    }

    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            return Numeric.compare(a, b) == 0;
        }
        if (a instanceof CharSequence && b instanceof CharSequence) {
            return a.toString().equals(b.toString());
        }
        return Objects.deepEquals(a, b);
    }
}
