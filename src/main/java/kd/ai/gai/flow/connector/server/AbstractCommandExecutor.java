/*
 * Lets subclasses simply return a value from the two-argument exec; the final three-argument exec
 * passes that value to returns.setResult. isSync defaults to false.
 */
package kd.ai.gai.flow.connector.server;

import java.util.Map;

public abstract class AbstractCommandExecutor implements CommandExecutor {

    @Override
    public final void exec(ConnectorContext ctx, Map<String, Object> params, Returns returns) {
        Object result = exec(ctx, params);
        returns.setResult(result);
    }

    protected abstract Object exec(ConnectorContext ctx, Map<String, Object> params);

    @Override
    public boolean isSync() {
        return false;
    }
}
