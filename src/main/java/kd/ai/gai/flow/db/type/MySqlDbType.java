/*
 * Maps a column's JDBC type code to a MySQL column type, lower-cases identifiers, quotes them with
 * backticks and builds a LIMIT-based one-row probe for empty-table checks. Only the column's
 * precision and scale are read. Unlisted type codes throw UnsupportedOperationException naming the
 * code. The big-query hooks are no-ops.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.Table;

public class MySqlDbType implements DbType {

    @Override
    public String getDataType(Column column) {

        final int length = column.getPrecision();

        switch (column.getOrginalSqlType()) {
            case Types.CHAR:
            case Types.NCHAR:
                return "CHAR(" + length + ")";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                // Lengths up to 4000 stay VARCHAR; longer ones, e.g. 5000, become LONGTEXT.
                if (length <= 4000) {
                    return "VARCHAR(" + length + ")";
                } else {
                    return "LONGTEXT";
                }
            case Types.ROWID:
                // Row ids are stored as 16 fixed bytes.
                return "BINARY(16)";
            case Types.BINARY:
            case Types.VARBINARY:
                // A binary length over 4000 drops into the BLOB case below, so VARBINARY with
                // precision 5000 becomes longblob.
                if (length <= 4000) {
                    return "VARBINARY(" + length + ")";
                }
                // else fall through
            case Types.BLOB:
            case Types.LONGVARBINARY:
                return "longblob";
            case Types.TINYINT:
                return "TINYINT";
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.BIT:
                return "BIT";
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // All three floating-point codes share FLOAT, and MySQL's FLOAT with no arguments
                // is single precision, so DOUBLE values get the narrower type.
                return "FLOAT";

            case Types.TIME:
                return "TIME";
            case Types.DATE:
                return "DATE";
            case Types.TIMESTAMP:
                // DATETIME without a fractional-second precision keeps whole seconds only.
                return "DATETIME";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "DECIMAL(" + length + "," + column.getScale() + ")";
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "LONGTEXT";

            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "MySqlDbType_1", "isc-iscb-util"), column.getOrginalSqlType()));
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
        return '`';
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
        // LIMIT 0,1 skips no rows and returns at most one, so any returned row means the table is
        // not empty.
        return "SELECT 1 FROM " + table.getQuotedName() + " LIMIT 0,1";
    }
}
