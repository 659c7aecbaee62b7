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
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.h2.tools.RunScript;

/**
 * One H2 database per URL (system property {@code kd.db.url}). Unquoted identifiers are folded to
 * lower case. On first use the product schema {@code /wtc_schema.sql} and the platform grant table
 * are created; a connection is kept open so an in-memory database lives as long as the JVM.
 * Each call gets its own connection, so worker threads may query at once.
 */
public final class DB {

    private static final Map<String, Connection> KEEPERS = new ConcurrentHashMap<>();

    private DB() {
    }

    public static Connection getConnection() {
        String url = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
        if (!url.toUpperCase().contains("DATABASE_TO_LOWER")) {
            url += ";DATABASE_TO_LOWER=TRUE";
        }
        String finalUrl = url;
        KEEPERS.computeIfAbsent(url, u -> init(finalUrl));
        try {
            return DriverManager.getConnection(url);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an SQL script given as a file path or, failing that, as a classpath resource. */
    public static void runScript(String path) {
        try (Connection conn = getConnection(); Reader reader = open(path)) {
            if (reader == null) {
                throw new IllegalArgumentException("script not found: " + path);
            }
            RunScript.execute(conn, reader);
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("script " + path + ": " + e.getMessage(), e);
        }
    }

    public static void execute(String sql, Object... params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, toJdbc(params[i]));
            }
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** Dates are bound as timestamps; other values as they are. */
    public static Object toJdbc(Object value) {
        return value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value;
    }

    private static Connection init(String url) {
        try {
            Connection conn = DriverManager.getConnection(url);
            boolean fresh;
            try (PreparedStatement ps = conn.prepareStatement(
                "select count(*) from information_schema.tables where lower(table_name) = 'perm_grant'");
                 var rs = ps.executeQuery()) {
                fresh = rs.next() && rs.getLong(1) == 0;
            }
            if (fresh) {
                try (Reader reader = open("/wtc_schema.sql")) {
                    if (reader != null) {
                        RunScript.execute(conn, reader);
                    }
                }
                try (var st = conn.createStatement()) {
                    st.execute("create table perm_grant(userid bigint, appid varchar(64), entitynum varchar(64),"
                        + " permitemid varchar(64), orgid bigint)");
                }
            }
            return conn;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("database " + url + ": " + e.getMessage(), e);
        }
    }

    private static Reader open(String path) throws IOException {
        Path file = Path.of(path);
        if (Files.isRegularFile(file)) {
            return Files.newBufferedReader(file, StandardCharsets.UTF_8);
        }
        InputStream in = DB.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path.replaceFirst("^/", ""));
        }
        return in == null ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
