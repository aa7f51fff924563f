/*
 * Gives the connector host a ConnectorContext over the test MariaDB. Connections come fresh from
 * TestDb on each call, every table check passes, and logging goes to standard error. Result slots
 * are created, read and removed through the static DefaultReturnsPool, so all JdbcContext
 * instances see the same results.
 */
package kd.ai.gai.flow.connector.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import kd.ai.gai.flow.db.TestDb;
import kd.ai.gai.flow.dt.D;

/**
 * The host's context: each getConnection opens a JDBC connection to the test MariaDB, and dispose
 * closes it. Results live in DefaultReturnsPool.
 */
class JdbcContext implements ConnectorContext {

    @Override
    public Connection getConnection() {
        try {
            // This override declares no checked exception, so a SQLException goes out through D.e
            // instead.
            return TestDb.connect();
        } catch (SQLException e) {
            throw D.e(e);
        }
    }

    @Override
    public void dispose(Connection cn) {
        // A failure to close is only logged under the id dispose and does not reach the caller.
        try {
            cn.close();
        } catch (SQLException e) {
            logger("dispose", e);
        }
    }

    @Override
    public void logger(String id, Throwable e) {
        System.err.println(id + ": " + e);
    }

    @Override
    public void logger(String name, String message, Map<String, Object> data) {
        System.err.println(name + ": " + message + " " + data);
    }

    @Override
    public boolean isValid(String table, Operation op) {
        // Every table and every operation is allowed.
        return true;
    }

    @Override
    public Returns createReturns(String referenceId) {
        // The referenceId is not used; each call makes a new slot in the shared pool.
        return DefaultReturnsPool.create();
    }

    @Override
    public Object getResult(String invocationId) {
        return DefaultReturnsPool.getResult(invocationId);
    }

    @Override
    public void removeResult(String invocationId) {
        DefaultReturnsPool.remove(invocationId);
    }

    @Override
    public boolean supportsTransaction() {
        return true;
    }

    @Override
    public String getKey() {
        return "mariadb";
    }
}
