/*
 * Pairs a raw table name with its dialect and renders the quoted form: with quote char " and a
 * qualified name ORDERS, getQuotedName gives "ORDERS".
 */
package kd.ai.gai.flow.db;

/**
 * 数据表：名称按方言折叠大小写并加引号
 */
public class Table {
    private final String name;
    private final DbType dbType;

    public Table(String name, DbType dbType) {
        this.name = name;
        this.dbType = dbType;
    }

    public String getQuotedName() {
        char q = dbType.getQuotChar();
        return q + dbType.qualifyTableName(name) + q;
    }
}
