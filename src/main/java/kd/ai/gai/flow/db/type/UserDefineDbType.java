/*
 * Dialect for a user-defined database type: it lower-cases table and column names, but throws
 * UnsupportedOperationException for type mapping, the quote character and the empty-table probe.
 * Its big-query hooks do nothing.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;
import java.util.Locale;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.Table;

public class UserDefineDbType implements DbType {

    @Override
    public String getDataType(Column column) {
        // No column type is ever produced, so building DDL for this dialect always ends in this
        // exception.
        throw new UnsupportedOperationException(ResManager.loadKDString("'自定义数据库类型'不支持字段类型转换。", "UserDefineDbType_0", "isc-iscb-util"));
    }

    @Override
    public String qualifyTableName(String tableName) {
        // Lower-cased with Locale.ENGLISH, the same rule as the MySQL, PostgreSQL and DM dialects.
        return tableName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String qualifyColumnName(String columnName) {
        return columnName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public char getQuotChar() {
        throw new UnsupportedOperationException(ResManager.loadKDString("'自定义数据库类型'不支持括号字符", "UserDefineDbType_2", "isc-iscb-util"));
    }

    @Override
    public void setBigQuery(Connection cn) {

    }

    @Override
    public void unsetBigQuery(Connection cn) {

    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        throw new UnsupportedOperationException(ResManager.loadKDString("'自定义数据库类型'不支持生成检查数据表是否为空表的SQL。", "UserDefineDbType_1", "isc-iscb-util"));
    }
}
