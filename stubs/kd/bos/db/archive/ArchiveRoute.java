// Stands in for the host platform: routes the tables of one entity group to an archive schema while open.
package kd.bos.db.archive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;

/**
 * Route {@code wtc.X} covers the entities named {@code X_*}; while a route is open their tables are
 * read from the schema named by the archive key. Routes are global, so worker threads see them.
 */
public final class ArchiveRoute implements AutoCloseable {

    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();

    private final String routeKey;
    private final String previous;

    private ArchiveRoute(String routeKey, String archiveKey) {
        this.routeKey = routeKey;
        this.previous = ROUTES.put(routeKey, archiveKey);
    }

    public static ArchiveRoute mapRoute(String routeKey, String archiveKey) {
        return new ArchiveRoute(routeKey, archiveKey);
    }

    /** Restores the route as it was before this one was opened. */
    @Override
    public void close() {
        if (previous == null) {
            ROUTES.remove(routeKey);
        } else {
            ROUTES.put(routeKey, previous);
        }
    }

    /** Stub-only: the archive key of the open route covering the entity, or null. */
    public static String getArchiveKey(String entityNumber) {
        return ROUTES.entrySet().stream().filter(e -> covers(e.getKey(), entityNumber)).map(Map.Entry::getValue)
            .findFirst().orElse(null);
    }

    /** Stub-only: the archive keys (schemas other than the main one) holding the entity's table, sorted. */
    public static List<String> getArchiveKeys(String routeKey, String entityNumber) {
        List<String> keys = new ArrayList<>();
        if (!covers(routeKey, entityNumber)) {
            return keys;
        }
        String sql = "select table_schema from information_schema.tables where lower(table_name) = lower(?)"
            + " and upper(table_schema) not in ('PUBLIC', 'INFORMATION_SCHEMA') order by table_schema";
        try (Connection conn = DB.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, entityNumber);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                keys.add(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return keys;
    }

    private static boolean covers(String routeKey, String entityNumber) {
        return entityNumber.toLowerCase().startsWith(routeKey.substring(routeKey.lastIndexOf('.') + 1).toLowerCase() + "_");
    }
}
