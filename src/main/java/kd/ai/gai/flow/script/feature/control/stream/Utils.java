package kd.ai.gai.flow.script.feature.control.stream;

import kd.ai.gai.flow.script.core.Identifier;
import kd.ai.gai.flow.script.data.Schema;

public final class Utils {

    private Utils() {
    }

    /**
     * A name element gives its field the name: (a, b + 1) has the fields a and null.
     */
    public static Schema createSchema(Object[] elements) {
        String[] fields = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof Identifier) {
                fields[i] = ((Identifier) elements[i]).name();
            }
        }
        return new Schema(fields);
    }
}
