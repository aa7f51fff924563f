/*
 * Runs parameterized JDBC statements on a connection the caller supplies and reads back at most
 * one row or one value. Every public execute method goes through prepare, which binds values by
 * position with their type codes. Try-with-resources closes the statement and result set, but no
 * method here closes the connection. A SQLException is handed to DatabaseError's
 * SQL_UPDATE_FAILURE or SQL_QUERY_FAILURE wrap, and the result is thrown. The log sink writes
 * through java.util.logging.
 */
package kd.ai.gai.flow.db;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.ai.gai.flow.dt.i.Hex;
import kd.ai.gai.flow.err.DatabaseError;

/**
 * JDBC工具：值一律作为参数绑定，类型码取自java.sql.Types
 */
public class DbUtil {

    /**
     * 错误日志
     */
    public interface Log {
        void error(String message, Throwable e);
    }

    /**
     * The java.util.logging logger is looked up under this class's name on each call, and the
     * error is logged at SEVERE with its stack trace.
     */
    private static final Log LOG = (message, e) -> Logger.getLogger(DbUtil.class.getName()).log(Level.SEVERE, message, e);

    private DbUtil() {
    }

    public static Log getLogger() {
        return LOG;
    }

    /**
     * A null argument is ignored, and an IOException from close is logged rather than thrown, so
     * this can be called in cleanup paths without a try block.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LOG.error("kd.ai.gai.flow.db.DbUtil.close(Closeable)", e);
            }
        }
    }

    public static int executeUpdate(Connection cn, String sql) {
        // With empty value and type lists, prepare binds nothing and the statement runs with no
        // parameters.
        return executeUpdate(cn, sql, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * values and sqlTypes are matched by position, and sqlTypes needs at least as many entries as
     * values or List.get throws IndexOutOfBoundsException. Returns the driver's update count.
     */
    public static int executeUpdate(Connection cn, String sql, List<?> values, List<Integer> sqlTypes) {
        try (PreparedStatement ps = prepare(cn, sql, values, sqlTypes)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            // The method declares no checked exception, so whatever wrap returns is unchecked and
            // is thrown in place of the SQLException.
            throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
        }
    }

    public static Object executeScalar(Connection cn, String sql) {
        return executeScalar(cn, sql, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    public static Object executeScalar(Connection cn, String sql, List<?> values, List<Integer> sqlTypes) {
        // Resources close in reverse order, the result set first and then the statement, while the
        // connection stays open for the caller.
        try (PreparedStatement ps = prepare(cn, sql, values, sqlTypes); ResultSet rs = ps.executeQuery()) {
            // Only the first column of the first row is read and any further rows are ignored. A
            // SQL NULL in that column also gives null, so null alone does not tell an empty result
            // from a null value.
            return rs.next() ? rs.getObject(1) : null;
        } catch (SQLException e) {
            throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
        }
    }

    /**
     * The first row, or null when there is none. Column labels are lower-cased and binary values
     * come back as hex strings.
     */
    public static DataRow executeRow(Connection cn, String sql, List<?> values, List<Integer> sqlTypes) {
        try (PreparedStatement ps = prepare(cn, sql, values, sqlTypes); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            ResultSetMetaData meta = rs.getMetaData();
            Map<String, Object> row = new HashMap<>();
            // JDBC columns are numbered from 1, so the loop runs from 1 to getColumnCount
            // inclusive.
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                // Labels are lower-cased with Locale.ENGLISH so the keys do not depend on the
                // default locale, e.g. "USER_ID" becomes "user_id". Two columns with the same
                // label share one key and the later column wins. A byte[] such as {0x0A, 0xFF} is
                // stored as "0AFF".
                row.put(meta.getColumnLabel(i).toLowerCase(Locale.ENGLISH), value instanceof byte[] ? Hex.encode((byte[]) value) : value);
            }
            return new DataRow(row);
        } catch (SQLException e) {
            throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
        }
    }

    private static PreparedStatement prepare(Connection cn, String sql, List<?> values, List<Integer> sqlTypes) throws SQLException {
        // The statement is created before the try, so a failure here leaves nothing to close.
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                // JDBC parameters are numbered from 1, so list index i binds placeholder i+1. The
                // explicit java.sql.Types code lets a null value be bound with a known type.
                ps.setObject(i + 1, values.get(i), sqlTypes.get(i));
            }
            return ps;
        } catch (SQLException e) {
            // The caller never receives a statement whose binding failed and could not close it,
            // so it is closed here before the exception is rethrown.
            ps.close();
            throw e;
        }
    }
}
