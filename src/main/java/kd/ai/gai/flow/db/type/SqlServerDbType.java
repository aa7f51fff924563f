/*
 * Maps a column's JDBC type code to a SQL Server column type, keeps table and column names exactly
 * as given, quotes them with double quotes and builds a TOP 1 probe for empty-table checks.
 * Lengths over 4000 switch character and binary codes to the large types TEXT, NTEXT and IMAGE.
 * Unlisted codes throw UnsupportedOperationException naming the code. The big-query hooks are
 * no-ops.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;
import java.sql.Types;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.Table;

public class SqlServerDbType implements DbType {

    @Override
    public String getDataType(Column column) {

        final int length = column.getPrecision();

        switch (column.getOrginalSqlType()) {
            case Types.CHAR:
                return "CHAR(" + length + ")";
            case Types.NCHAR:
                return "NCHAR(" + length + ")";
            case Types.VARCHAR:
                // Lengths up to 4000 keep a sized type; e.g. VARCHAR 4000 gives VARCHAR(4000), and
                // 4001 gives TEXT.
                if (length <= 4000) {
                    return "VARCHAR(" + length + ")";
                } else {
                    return "TEXT";
                }
            case Types.NVARCHAR:
                if (length <= 4000) {
                    return "NVARCHAR(" + length + ")";
                } else {
                    return "NTEXT";
                }
            case Types.BINARY:
                if (length <= 4000) {
                    return "BINARY(" + length + ")";
                } else {
                    return "IMAGE";
                }
            case Types.VARBINARY:
                if (length <= 4000) {
                    // A VARBINARY over 4000 continues into the BLOB case, so precision 5000 yields
                    // IMAGE.
                    return "VARBINARY(" + length + ")";
                }
                // else fall through
            case Types.BLOB:
                return "IMAGE";
            case Types.TINYINT:
                return "tinyint";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "bigint";
            case Types.BIT:
                return "BIT";
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return "FLOAT";

            case Types.TIME:
                return "TIME";
            case Types.DATE:
                return "DATE";
            case Types.TIMESTAMP:
                // DATETIME keeps fractions only in steps of .000, .003 or .007 seconds, so finer
                // timestamps lose precision.
                return "DATETIME";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "decimal(" + length + "," + column.getScale() + ")";
            case Types.ROWID:
                // Row ids are stored as 16 fixed bytes.
                return "BINARY(16)";
            case Types.LONGNVARCHAR:
            case Types.NCLOB:
                return "NTEXT";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "TEXT";
            case Types.LONGVARBINARY:
                return "IMAGE";

            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "SqlServerDbType_1", "isc-iscb-util"), column.getOrginalSqlType()));
        }
    }

    @Override
    public String qualifyTableName(String tableName) {
        // Returned unchanged, so case stays as the caller supplied it.
        return tableName;
    }

    @Override
    public String qualifyColumnName(String columnName) {
        return columnName;
    }

    @Override
    public char getQuotChar() {
        // SQL Server treats double quotes as identifier delimiters only while QUOTED_IDENTIFIER is
        // ON.
        return '"';
    }

    @Override
    public void setBigQuery(Connection cn) {
        //不处理
    }

    @Override
    public void unsetBigQuery(Connection cn) {
        //不处理
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        // TOP 1 returns at most one row, so any returned row means the table is not empty.
        return "SELECT TOP 1 1 FROM " + table.getQuotedName();
    }

}
