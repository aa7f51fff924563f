/*
 * Checks the SQL dialects: the column type each one names for a java.sql.Types code, how it quotes
 * and cases a table name, and the query it uses to test whether a table has a row. It then runs
 * the MySQL dialect's DDL and row test on the test MariaDB. The types helper joins those three
 * outputs into one string per dialect, so each dialect is checked by a single comparison. The
 * user-defined dialect folds table names but refuses type, quote and row-test calls, and an
 * unmapped type code is refused with the code in its message.
 */
package kd.ai.gai.flow.db.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.db.Column;
import kd.ai.gai.flow.db.DbType;
import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.db.Table;
import kd.ai.gai.flow.db.TestDb;

class DbTypeTest {

    /**
     * The dialect's types for the codes (CHAR of 10, DECIMAL of 12,2, the rest of 5000), its quoted
     * table name and its empty-table test.
     */
    private static String types(DbType type, int... sqlTypes) {
        List<String> list = new ArrayList<>();
        for (int t : sqlTypes) {
            // Column takes the type code, a precision and a scale. The scale is 2 for every
            // column, and it shows only where a dialect sizes decimals, as in DECIMAL(12,2) for
            // precision 12.
            list.add(type.getDataType(new Column(t, t == Types.CHAR ? 10 : t == Types.DECIMAL ? 12 : 5000, 2)));
        }
        Table table = new Table("T_Demo", type);
        // The row test selects the constant 1 from at most one row.
        return String.join(" ", list) + " | " + table.getQuotedName() + " | " + type.emtpyTableTestSQL(table);
    }

    @Test
    void columnTypesAndQuoting() {
        int[] t = {Types.CHAR, Types.VARCHAR, Types.VARBINARY, Types.DECIMAL, Types.DOUBLE, Types.TIMESTAMP, Types.CLOB};
        // MySQL lower-cases the name and quotes it with backquotes. At precision 5000 both VARCHAR
        // and CLOB map to LONGTEXT, and the row test limits with LIMIT 0,1.
        assertEquals("CHAR(10) LONGTEXT longblob DECIMAL(12,2) FLOAT DATETIME LONGTEXT | `t_demo` | SELECT 1 FROM `t_demo` LIMIT 0,1",
                types(new MySqlDbType(), t));
        // Oracle upper-cases and double-quotes the name, sizes CHAR in characters and limits with
        // ROWNUM.
        assertEquals("CHAR(10 char) CLOB BLOB NUMBER(12,2) FLOAT TIMESTAMP NCLOB | \"T_DEMO\" | SELECT 1 FROM \"T_DEMO\" WHERE ROWNUM <= 1",
                types(new OracleDbType(), t));
        // PostgreSQL lower-cases the name, maps DOUBLE to float(53) and TIMESTAMP to a type
        // without time zone.
        assertEquals("char(10) text bytea NUMERIC(12,2) float(53) TIMESTAMP WITHOUT TIME ZONE TEXT | \"t_demo\" | SELECT 1 FROM \"t_demo\" LIMIT 1 OFFSET 0",
                types(new PostgreSqlDbType(), t));
        // CurrentPgSqlDbType gives the same CHAR and quoted name as PostgreSQL, but its row test
        // uses TOP 1 with an alias.
        assertEquals("char(10) | \"t_demo\" | SELECT TOP 1 1 AS X FROM \"t_demo\"", types(new CurrentPgSqlDbType(), Types.CHAR));
        assertEquals("NUMERIC(12,2) text | \"t_demo\" | SELECT 1 FROM \"t_demo\" LIMIT 1 OFFSET 0", types(new VastbaseG100Type(), Types.DECIMAL, Types.VARCHAR));
        // Precision 0 gives plain NUMERIC here only.
        assertEquals("NUMERIC", new VastbaseG100Type().getDataType(new Column(Types.NUMERIC, 0, 0)));
        // SQL Server keeps the name's case as written, T_Demo, and maps binary to IMAGE.
        assertEquals("CHAR(10) TEXT IMAGE decimal(12,2) FLOAT DATETIME TEXT | \"T_Demo\" | SELECT TOP 1 1 FROM \"T_Demo\"",
                types(new SqlServerDbType(), t));
        // DM writes the scale, 2, into TIMESTAMP(2) and keeps DOUBLE as DOUBLE.
        assertEquals("CHAR(10) TEXT BLOB DECIMAL(12,2) DOUBLE TIMESTAMP(2) TEXT | \"t_demo\" | SELECT TOP 1 1 AS X FROM \"t_demo\"",
                types(new DmDbType(), t));
        // Oracle's RAW holds 2000 bytes at most; DM keeps short binary values unpadded.
        assertEquals("RAW(2000) BLOB", new OracleDbType().getDataType(new Column(Types.VARBINARY, 2000, 0)) + " "
                + new OracleDbType().getDataType(new Column(Types.VARBINARY, 3000, 0)));
        assertEquals("VARBINARY(16)", new DmDbType().getDataType(new Column(Types.VARBINARY, 16, 0)));
        UserDefineDbType user = new UserDefineDbType();
        // The user-defined dialect still lower-cases table names, though it refuses the three
        // calls below.
        assertEquals("t_demo", user.qualifyTableName("T_Demo"));
        assertThrows(UnsupportedOperationException.class, () -> user.getDataType(new Column(Types.CHAR, 1, 0)));
        assertThrows(UnsupportedOperationException.class, user::getQuotChar);
        assertThrows(UnsupportedOperationException.class, () -> user.emtpyTableTestSQL(null));
        // A type code a dialect does not map is refused, with the code in the message.
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
                () -> new MySqlDbType().getDataType(new Column(Types.ARRAY, 0, 0)));
        // The message doubles as the failure text, so a mismatch shows what was thrown.
        assertTrue(e.getMessage().contains(String.valueOf(Types.ARRAY)), e.getMessage());
    }

    @Test
    void mySqlDialectOnMariaDb() throws Exception {
        DbType type = new MySqlDbType();
        // Sixteen codes give columns F0 to F15; F8 is the INTEGER column that the insert below
        // fills.
        int[] sqlTypes = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.ROWID, Types.VARBINARY, Types.BLOB, Types.TINYINT,
            Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.BIT, Types.DOUBLE, Types.TIME, Types.DATE, Types.TIMESTAMP, Types.DECIMAL};
        Table table = new Table("T_DbType_Demo", type);
        char q = type.getQuotChar();
        StringBuilder ddl = new StringBuilder("CREATE TABLE " + table.getQuotedName() + "(");
        for (int i = 0; i < sqlTypes.length; i++) {
            // Column names go through qualifyColumnName and are wrapped in the quote char by hand,
            // where the table name gets getQuotedName. VARBINARY gets 8000; every other column
            // gets precision 20 and scale 4.
            ddl.append(i == 0 ? "" : ", ").append(q).append(type.qualifyColumnName("F" + i)).append(q).append(' ')
                    .append(type.getDataType(new Column(sqlTypes[i], sqlTypes[i] == Types.VARBINARY ? 8000 : 20, 4)));
        }
        try (Connection cn = TestDb.connect()) {
            // Dropping first lets the test run again after a run that stopped before its own DROP.
            DbUtil.executeUpdate(cn, "DROP TABLE IF EXISTS " + table.getQuotedName());
            DbUtil.executeUpdate(cn, ddl.append(")").toString());
            // On the new empty table the row test finds no row, so the scalar is null; after one
            // insert it returns a value.
            assertNull(DbUtil.executeScalar(cn, type.emtpyTableTestSQL(table)));
            DbUtil.executeUpdate(cn, "INSERT INTO " + table.getQuotedName() + "(" + q + "f8" + q + ") VALUES (?)",
                    Collections.singletonList(7), Collections.singletonList(Types.INTEGER));
            assertNotNull(DbUtil.executeScalar(cn, type.emtpyTableTestSQL(table)));
            // The PostgreSQL dialect turns autocommit off for big queries and back on after them.
            new PostgreSqlDbType().setBigQuery(cn);
            assertFalse(cn.getAutoCommit());
            new PostgreSqlDbType().unsetBigQuery(cn);
            assertTrue(cn.getAutoCommit());
            // This DROP runs only when every step before it passes; the DROP IF EXISTS above
            // covers the other case.
            DbUtil.executeUpdate(cn, "DROP TABLE " + table.getQuotedName());
        }
    }
}
