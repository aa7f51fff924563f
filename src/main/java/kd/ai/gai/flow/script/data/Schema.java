package kd.ai.gai.flow.script.data;

/**
 * The field names of a tuple; a field without a name is null.
 */
public class Schema {

    private final String[] fields;

    public Schema(String[] fields) {
        this.fields = fields;
    }

    public int size() {
        return fields.length;
    }

    public int indexOf(String field) {
        for (int i = 0; i < fields.length; i++) {
            if (field.equals(fields[i])) {
                return i;
            }
        }
        return -1;
    }

    public String getField(int i) {
        return fields[i];
    }
}
