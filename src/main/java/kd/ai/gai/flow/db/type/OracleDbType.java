/*
 * Maps a column's JDBC type code to an Oracle column type, upper-cases identifiers, quotes them
 * with double quotes and builds a ROWNUM-limited probe for empty-table checks. Integer codes map
 * to NUMBER with fixed digit counts, and long or large character codes map to CLOB or NCLOB.
 * Unlisted codes throw UnsupportedOperationException naming the code. The big-query hooks are
 * empty.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.Table;

public class OracleDbType implements DbType {

    @Override
    public String getDataType(Column column) {

        final int length = column.getPrecision();

        switch (column.getOrginalSqlType()) {
            case Types.CHAR:
                // The char suffix sizes the column in characters rather than bytes.
                return "CHAR(" + length + " char)";
            case Types.NCHAR:
                return "NCHAR(" + length + ")";
            case Types.VARCHAR:
                // VARCHAR up to 4000 stays VARCHAR2; e.g. 4000 gives VARCHAR2(4000 char), and 4001
                // gives CLOB.
                if (length <= 4000) {
                    return "VARCHAR2(" + length + " char)";
                } else {
                    return "CLOB";
                }
            case Types.NVARCHAR:
                if (length <= 4000) {
                    return "NVARCHAR2(" + length + ")";
                } else {
                    return "NCLOB";
                }
            case Types.BINARY:
            case Types.VARBINARY:
                // RAW holds at most 2000 bytes.
                if (length <= 2000) {
                    return "RAW(" + length + ")";
                } else {
                    return "BLOB";
                }
            case Types.BLOB:
                return "BLOB";
            case Types.TINYINT:
                // Digit counts cover each integer range: TINYINT needs 3 digits, SMALLINT 5,
                // INTEGER 10, and BIGINT's 19 digits fit in 20.
                return "NUMBER(3)";
            case Types.SMALLINT:
                return "NUMBER(5)";
            case Types.INTEGER:
                return "NUMBER(10)";
            case Types.BIGINT:
                return "NUMBER(20)";
            case Types.BIT:
                // Bit values are stored as text of up to 10 characters.
                return "VARCHAR2(10)";
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return "FLOAT";

            case Types.TIME:
                // Oracle has no TIME type, so time values take a full TIMESTAMP.
                return "TIMESTAMP";
            case Types.DATE:
                return "DATE";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.ROWID:
                return "ROWID";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "NUMBER(" + length + "," + column.getScale() + ")";
            case Types.LONGNVARCHAR:
            case Types.NCLOB:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                // Every long or large character code goes to NCLOB, including the non-national
                // LONGVARCHAR and CLOB.
                return "NCLOB";
            case Types.LONGVARBINARY:
                return "BLOB";

            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "OracleDbType_1", "isc-iscb-util"), column.getOrginalSqlType()));
        }
    }

    @Override
    public String qualifyTableName(String tableName) {
        // Locale.ENGLISH keeps upper-casing independent of the default locale.
        return tableName.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public String qualifyColumnName(String columnName) {
        return columnName.toUpperCase(Locale.ENGLISH);
    }

    @Override
    public char getQuotChar() {
        return '"';
    }

    @Override
    public void setBigQuery(Connection cn) {
    }

    @Override
    public void unsetBigQuery(Connection cn) {
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        return "SELECT 1 FROM " + table.getQuotedName() + " WHERE ROWNUM <= 1";
    }
}
