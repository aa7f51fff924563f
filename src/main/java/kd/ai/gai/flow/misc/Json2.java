package kd.ai.gai.flow.misc;

/**
 * JSON text of any value for messages: a value that Json cannot write is given by its toString().
 */
public final class Json2 {

    private Json2() {
    }

    public static String toString(Object v) {
        try {
            return Json.toString(v);
        } catch (RuntimeException e) {
            return String.valueOf(v);
        }
    }
}
