/*
 * Runs the example's CountColumns command end to end. An anonymous ContextFactory hands out the
 * command and a JdbcContext. The test installs the catalog views, queues the command on the shared
 * task pool and reads its result back through the context by the Returns id. The command and the
 * reader share only that Returns object and the pool behind it, so createReturns has to run before
 * the task is queued.
 */
package kd.ai.gai.flow.connector.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.flow.db.TestDb;
import kd.ai.gai.flow.dt.D;

class ConnectorHostTest {

    /**
     * The host's factory: the example's command, and a context over JDBC for each request.
     */
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        public ConnectorContext parseURL(String clientIP, String parameter, Map<String, Object> config) {
            return new JdbcContext();
        }

        @Override
        public List<CommandExecutor> init(Map<String, String> config) {
            return Collections.singletonList(new ConnectorHostExample.CountColumns());
        }
    };

    @Test
    void commandRunsOnThePoolAndItsResultIsReadBack() throws Exception {
        // init ignores its config here, so an empty map is enough, and get(0) takes the single
        // command the factory lists.
        CommandExecutor executor = FACTORY.init(Collections.emptyMap()).get(0);
        ConnectorContext ctx = FACTORY.parseURL("127.0.0.1", "", Collections.emptyMap());
        // This connection only installs the views and is closed before the command runs;
        // JdbcContext opens a fresh connection on every getConnection call.
        try (Connection cn = ctx.getConnection()) {
            TestDb.applyCatalogViews(cn);
        }
        Map<String, Object> params = Collections.singletonMap("table", "KSQL_USERCOLUMNS");
        Returns returns = ctx.createReturns(null);
        // execute hands back no value; the assertion's getResult reads the slot the command fills,
        // and going by TaskExecutorTest that read waits until a result is there.
        TaskExecutor.INSTANCE.get().execute(() -> executor.exec(ctx, params, returns));
        // the view's own columns: KSQL_COL_TABNAME and KSQL_COL_NAME
        assertEquals(2L, D.l(ctx.getResult(returns.getId())));
    }
}
