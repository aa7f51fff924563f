package kd.ai.gai.flow.script.data;

/**
 * The value made by a function of {@code struct f1 f2 ..}.
 */
public class Struct<V> extends Tuple {

    public Struct(Schema schema, V[] values) {
        super(schema, values);
    }
}
