/*
 * Maps a column's JDBC type code to a PostgreSQL column type, lower-cases identifiers, quotes them
 * with double quotes and builds a LIMIT/OFFSET one-row probe for empty-table checks. The big-query
 * hooks change the connection: setBigQuery turns auto-commit off and unsetBigQuery turns it back
 * on, so callers pair them around the query. CurrentPgSqlDbType and VastbaseG100Type extend this
 * class.
 */
package kd.ai.gai.flow.db.type;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.Table;

public class PostgreSqlDbType implements DbType {

    @Override
    public String getDataType(Column column) {

        final int length = column.getPrecision();

        switch (column.getOrginalSqlType()) {
            case Types.CHAR:
            case Types.NCHAR:
                return "char(" + length + ")";
            case Types.VARCHAR:
            case Types.NVARCHAR:
                if (length <= 4000) {
                    return "varchar(" + length + ")";
                } else {
                    return "text";
                }
            case Types.BINARY:
            case Types.VARBINARY:
                // Every binary code maps to bytea whatever its length, so no length threshold
                // applies.
                return "bytea";
            case Types.BLOB:
                return "bytea";
            case Types.TINYINT:
            case Types.SMALLINT:
                // TINYINT shares smallint because PostgreSQL has no one-byte integer type.
                return "smallint";
            case Types.INTEGER:
                return "integer";
            case Types.BIGINT:
                return "bigint";
            case Types.BIT:
                // BIT becomes boolean, so single-bit flags are stored as true or false.
                return "boolean";
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // float(53) selects double precision for all three floating-point codes.
                return "float(53)";

            case Types.TIME:
                return "TIME WITHOUT TIME ZONE";
            case Types.DATE:
                return "DATE";
            case Types.TIMESTAMP:
                return "TIMESTAMP WITHOUT TIME ZONE";
            case Types.ROWID:
                return "bytea";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "NUMERIC(" + length + "," + column.getScale() + ")";
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCLOB:
            case Types.CLOB:
                return "TEXT";
            case Types.LONGVARBINARY:
                return "bytea";

            default:
                throw new UnsupportedOperationException(String.format(ResManager.loadKDString("不支持数据类型（%s）", "PostgreSqlDbType_1", "isc-iscb-util"), column.getOrginalSqlType()));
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
    public void setBigQuery(Connection cn) throws SQLException {
        // With auto-commit off the query runs inside one transaction; the PostgreSQL JDBC driver
        // streams rows by fetch size only in that state.
        cn.setAutoCommit(false);
    }

    @Override
    public void unsetBigQuery(Connection cn) throws SQLException {
        // Sets auto-commit to true whatever its value before setBigQuery, so a connection that
        // started with auto-commit off ends with it on.
        cn.setAutoCommit(true);
    }

    @Override
    public String emtpyTableTestSQL(Table table) {
        return "SELECT 1 FROM " + table.getQuotedName() + " LIMIT 1 OFFSET 0";
    }
}
