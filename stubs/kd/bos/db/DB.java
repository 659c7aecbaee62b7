// Stands in for the host platform: the H2 database behind every entity, opened from a system property.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.RunScript;

/**
 * One H2 database per URL (system property {@code kd.db.url}), unquoted names folded to lower case.
 * On first use it gets the product schema and the platform grant table, and one connection stays
 * open so that an in-memory database lives as long as the JVM.
 */
public final class DB {

    private static final Map<String, Connection> KEEPERS = new ConcurrentHashMap<>();

    public static Connection getConnection() {
        String url = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
        String lowerUrl = url.toUpperCase().contains("DATABASE_TO_LOWER") ? url : url + ";DATABASE_TO_LOWER=TRUE";
        try {
            KEEPERS.computeIfAbsent(lowerUrl, DB::init);
            return DriverManager.getConnection(lowerUrl);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an SQL script given as a file path or, failing that, as a classpath resource. */
    public static void runScript(String path) {
        try (Connection conn = getConnection()) {
            runScript(conn, path);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Dates are bound as timestamps; other values as they are. */
    public static Object toJdbc(Object value) {
        return value instanceof Date d && !(value instanceof Timestamp) ? new Timestamp(d.getTime()) : value;
    }

    private static Connection init(String url) {
        try {
            Connection conn = DriverManager.getConnection(url);
            try (Statement st = conn.createStatement()) {
                if (!st.executeQuery("select 1 from information_schema.tables where lower(table_name) = 'perm_grant'")
                    .next()) {
                    runScript(conn, "/wtc_schema.sql");
                    st.execute("create table perm_grant(userid bigint, appid varchar(64), entitynum varchar(64),"
                        + " permitemid varchar(64), orgid bigint)");
                }
            }
            return conn;
        } catch (SQLException e) {
            throw new IllegalStateException("database " + url + ": " + e.getMessage(), e);
        }
    }

    private static void runScript(Connection conn, String path) throws SQLException {
        try {
            InputStream in = Files.isRegularFile(Path.of(path)) ? Files.newInputStream(Path.of(path))
                : DB.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
            if (in == null) {
                throw new IllegalArgumentException("script not found: " + path);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                RunScript.execute(conn, reader);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
