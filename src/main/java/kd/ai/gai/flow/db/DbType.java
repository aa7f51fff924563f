/*
 * Table builds its quoted name from getQuotChar and qualifyTableName, and emtpyTableTestSQL gives
 * a statement for checking whether a table holds rows.
 */
package kd.ai.gai.flow.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库方言：字段类型、名称与引号、大查询模式、空表检查语句
 */
public interface DbType {
    String getDataType(Column column);
    String qualifyTableName(String tableName);
    String qualifyColumnName(String columnName);
    char getQuotChar();
    void setBigQuery(Connection cn) throws SQLException;
    void unsetBigQuery(Connection cn) throws SQLException;
    String emtpyTableTestSQL(Table table);
}
