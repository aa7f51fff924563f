/*
 * Maps a column's JDBC type code to a DM column type, lower-cases table and column names, quotes
 * identifiers with double quotes and builds a one-row probe used to test whether a table is empty.
 * getDataType treats precision as the length and reads scale only for timestamps and decimals.
 * Unlisted type codes throw UnsupportedOperationException carrying the code. The big-query hooks
 * do nothing, so connection settings stay as the caller set them.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.Table;

/**
 * 达梦数据库
 */
public class DmDbType implements DbType {
    @Override
    public String getDataType(Column column) {

        // Scale feeds only TIMESTAMP and DECIMAL; precision serves as a character or byte length
        // for the string and binary types.
        int scale = column.getScale();
        int length = column.getPrecision();

        switch (column.getOrginalSqlType()) {
            case Types.CHAR:
                return "CHAR(" + length + ")";
            case Types.NCHAR:
                return "NCHAR(" + length + ")";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                // Up to 2000 the length counts characters because of the char suffix; e.g.
                // precision 100 gives VARCHAR(100 char), while 3000 gives TEXT.
                if (length <= 2000) {
                    return "VARCHAR(" + length +" char)";
                } else {
                    return "TEXT";
                }
            case Types.BINARY:
            case Types.VARBINARY:
                // Binary columns longer than 2000 become BLOB. VARBINARY keeps values unpadded.
                if (length <= 2000) {
                    return "VARBINARY(" + length + ")";
                } else {
                    return "BLOB";
                }
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "TEXT";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BLOB";
            case Types.BIGINT:
                return "BIGINT";
            case Types.REAL:
                return "REAL";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.FLOAT:
                return "FLOAT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.TINYINT:
                return "TINYINT";
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.BIT:
                return "BIT";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                // Fractional seconds are capped at 6: scale 9 gives TIMESTAMP(6), and scale 3
                // gives TIMESTAMP(3).
                return "TIMESTAMP(" + Math.min(6, scale) + ")";
            case Types.DATE:
                return "DATE";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "DECIMAL(" + length + "," + scale + ")";
            case Types.ROWID:
                // Row ids are stored as up to 16 raw bytes.
                return "VARBINARY(16)";
            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "DmDbType_1", "isc-iscb-util"), column.getOrginalSqlType()));
        }
    }

    @Override
    public String qualifyTableName(String tableName) {
        return tableName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String qualifyColumnName(String columnName) {
        return columnName.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public char getQuotChar() {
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
        return "SELECT TOP 1 1 AS X FROM " + table.getQuotedName();
    }
}
