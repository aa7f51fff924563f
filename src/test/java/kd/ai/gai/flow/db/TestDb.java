package kd.ai.gai.flow.db;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The test database: a MariaDB on loopback (.ci/run creates it). System properties db.url,
 * db.user and db.password, or the variables DB_URL, DB_USER and DB_PASSWORD, point elsewhere.
 */
public class TestDb {

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(get("db.url", "DB_URL", "jdbc:mariadb://127.0.0.1:3306/gaiflow"),
                get("db.user", "DB_USER", "gaiflow"), get("db.password", "DB_PASSWORD", "gaiflow"));
    }

    /**
     * Runs the shipped schema file that creates the catalog views KSQL_USERCOLUMNS and KSQL_INDEXES.
     */
    public static void applyCatalogViews(Connection cn) throws Exception {
        String script = new String(DbUtil.class.getResourceAsStream("ksql-views.sql").readAllBytes(), StandardCharsets.UTF_8);
        try (Statement st = cn.createStatement()) {
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }

    private static String get(String property, String variable, String defaultValue) {
        String value = System.getProperty(property, System.getenv(variable));
        return value == null ? defaultValue : value;
    }
}
