/*
 * Contract for a named command handler that runs with a context and parameters and writes into a
 * result sink.
 */
package kd.ai.gai.flow.connector.server;

import java.util.Map;

public interface CommandExecutor {
    void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns);
    String getCommand();
    boolean isSync();
}
