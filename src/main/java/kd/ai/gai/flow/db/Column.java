/*
 * Immutable description of one column, holding a java.sql.Types code with its precision and scale;
 * DbType.getDataType takes it to produce the column's type text.
 */
package kd.ai.gai.flow.db;

/**
 * 字段：JDBC类型码（java.sql.Types）、精度（长度）与小数位
 */
public class Column {
    private final int orginalSqlType;
    private final int precision;
    private final int scale;

    public Column(int orginalSqlType, int precision, int scale) {
        this.orginalSqlType = orginalSqlType;
        this.precision = precision;
        this.scale = scale;
    }

    public int getOrginalSqlType() {
        return orginalSqlType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }
}
