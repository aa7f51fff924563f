package kd.ai.gai.flow.connector.server;

import java.sql.Connection;
import java.sql.Types;
import java.util.Collections;
import java.util.Map;

import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.db.TestDb;

/**
 * The connector host's part: a ConnectorContext over JDBC connections to the MariaDB, a
 * CommandExecutor run with it on the task pool (it is not sync), and its Returns read back
 * through DefaultReturnsPool. Run with a MariaDB as .ci/run starts it:
 * mvn -q test-compile exec:exec -Dexec.classpathScope=test -Dmain=kd.ai.gai.flow.connector.server.ConnectorHostExample
 */
public class ConnectorHostExample {

    /**
     * A plug-in's command: how many columns the catalog knows for the table in params.
     */
    static class CountColumns extends AbstractCommandExecutor {
        @Override
        public String getCommand() {
            return "countColumns";
        }

        @Override
        protected Object exec(ConnectorContext ctx, Map<String, Object> params) {
            Connection cn = ctx.getConnection();
            try {
                String sql = "SELECT COUNT(*) FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = ?";
                return DbUtil.executeScalar(cn, sql, Collections.singletonList(params.get("table")), Collections.singletonList(Types.VARCHAR));
            } finally {
                ctx.dispose(cn);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ConnectorContext ctx = new JdbcContext();
        Connection cn = ctx.getConnection();
        try {
            TestDb.applyCatalogViews(cn);
        } finally {
            ctx.dispose(cn);
        }
        CommandExecutor executor = new CountColumns();
        Map<String, Object> params = Collections.singletonMap("table", "KSQL_USERCOLUMNS");
        Returns returns = ctx.createReturns(null);
        TaskExecutor.INSTANCE.get().execute(() -> executor.exec(ctx, params, returns));
        Object result = ctx.getResult(returns.getId());
        System.out.println(executor.getCommand() + " " + params + " = " + result);
        System.exit(0);
    }
}
