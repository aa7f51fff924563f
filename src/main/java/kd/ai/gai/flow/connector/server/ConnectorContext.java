/*
 * Gives executors database connections, logging, per-table access checks and result handling. A
 * connection taken from getConnection is handed back through dispose; the result manager does this
 * in finally blocks.
 */
package kd.ai.gai.flow.connector.server;

import java.sql.Connection;
import java.util.Map;

/**
 * Executor上下文
 */
public interface ConnectorContext {
    Connection getConnection();
    void dispose(Connection cn);
    void logger(String id, Throwable e);
    void logger(String name, String message, Map<String, Object> data);
    boolean isValid(String table, ConnectorContext.Operation op);
    Returns createReturns(String referenceId);

    Object getResult(String invocationId);

    void removeResult(String invocationId);
    boolean supportsTransaction();
    String getKey();

    enum Operation {
        READ,
        WRITE,
        EXECUTE
    }
}
