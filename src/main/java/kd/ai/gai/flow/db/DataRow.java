/*
 * Wraps the map it is given without copying it, so lookups must use the same lower-case keys that
 * DbUtil.executeRow builds.
 */
package kd.ai.gai.flow.db;

import java.util.Map;

/**
 * 一行数据，按小写列名取值
 */
public class DataRow {
    private final Map<String, Object> values;

    public DataRow(Map<String, Object> values) {
        this.values = values;
    }

    public Object getValue(String column) {
        return values.get(column);
    }
}
