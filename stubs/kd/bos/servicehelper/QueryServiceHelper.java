// Stands in for the host platform: the ORM query, one SELECT over an entity's table returning a DataSet.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.orm.query.QFilter;

/**
 * Entity = table of that name (or {@code <archiveKey>.<entity>} while an ArchiveRoute covers it).
 * Field paths: {@code x.id} is column {@code x}, another {@code a.b} the quoted column {@code "a.b"};
 * select items keep their SQL and are named by their alias, else by their text.
 */
public class QueryServiceHelper {

    private static final Pattern PATH = Pattern.compile("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)+");

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters,
        String orderBy) {
        List<String> items = new ArrayList<>();
        for (String[] item : Algo.selectItems(select)) {
            items.add(translate(item[0]) + " as \"" + item[1] + '"');
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(", ", items))
            .append(" from ").append(table(entity));
        List<Object> params = new ArrayList<>();
        String glue = " where ";
        for (QFilter filter : filters) {
            if (filter != null) {
                sql.append(glue).append(translate(filter.toSql(params)));
                glue = " and ";
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            sql.append(" order by ").append(translate(orderBy));
        }
        return run(algoKey, sql.toString(), params);
    }

    private static DataSet run(String algoKey, String sql, List<Object> params) {
        try (Connection conn = DB.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, DB.toJdbc(params.get(i)));
            }
            ResultSet rs = ps.executeQuery();
            Field[] fields = new Field[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(rs.getMetaData().getColumnLabel(i + 1));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return Algo.create(algoKey).createDataSet(rows, new RowMeta(fields));
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    private static String table(String entity) {
        if (!entity.matches("\\w+")) {
            throw new IllegalArgumentException("bad entity: " + entity);
        }
        String archiveKey = ArchiveRoute.getArchiveKey(entity);
        return archiveKey == null ? entity : '"' + archiveKey.replace("\"", "\"\"") + "\"." + entity;
    }

    /** Rewrites the field paths outside quoted text: {@code x.id} -> {@code x}, {@code a.b} -> {@code "a.b"}. */
    private static String translate(String sql) {
        String[] parts = sql.split("'", -1);
        for (int i = 0; i < parts.length; i += 2) {
            parts[i] = PATH.matcher(parts[i]).replaceAll(m -> {
                String column = m.group().replaceFirst("(?i)\\.id$", "");
                return column.contains(".") ? '"' + column.toLowerCase() + '"' : column;
            });
        }
        return String.join("'", parts);
    }
}
