/*
 * Builds a connector context from a client address, a parameter and a config map, and creates the
 * command executors from config.
 */
package kd.ai.gai.flow.connector.server;

import java.util.List;
import java.util.Map;

public interface ContextFactory {
    ConnectorContext parseURL(String clientIP, String parameter, Map<String, Object> config);
    List<CommandExecutor> init(Map<String, String> config);
}
