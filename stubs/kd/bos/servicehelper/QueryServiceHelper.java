// Stands in for the host platform: the ORM query, one SELECT over an entity's table returning a DataSet.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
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
 * Field paths: {@code a.b} is the quoted column {@code "a.b"}, {@code x.id} is column {@code x};
 * select items keep their SQL and are named by their alias, else by their text.
 */
public class QueryServiceHelper {

    private static final Pattern PATH = Pattern.compile("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)+");
    private static final Pattern AS_ALIAS = Pattern.compile("(?is)(.*\\S)\\s+as\\s+([A-Za-z_][\\w.]*)");
    /** {@code expr alias}: group 2 = the expression's last word or closing bracket/quote, 3 = the alias. */
    private static final Pattern ALIAS = Pattern.compile("(?s)(.*?(\\w++|[)'\"]))\\s+([A-Za-z_]\\w*)");
    private static final Set<String> OPERATORS = Set.of("and", "or", "not", "is", "when", "then", "else", "case",
        "distinct", "as", "in", "like", "between", "select");
    private static final Set<String> VALUES = Set.of("end", "null", "true", "false", "asc", "desc");

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters,
        String orderBy) {
        List<String> items = new ArrayList<>();
        for (String item : splitTopLevel(select)) {
            if (item.equals("*")) {
                items.add(item);
                continue;
            }
            String[] exprAndName = exprAndName(item);
            items.add(translate(exprAndName[0]) + " as \"" + exprAndName[1].replace("\"", "\"\"") + '"');
        }
        StringBuilder sql = new StringBuilder("select ").append(String.join(", ", items))
            .append(" from ").append(table(entity));
        List<Object> params = new ArrayList<>();
        String glue = " where ";
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                sql.append(glue).append(translate(filter.toSql(params)));
                glue = " and ";
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            sql.append(" order by ").append(translate(orderBy));
        }
        return run(algoKey == null ? entity : algoKey, sql.toString(), params);
    }

    private static DataSet run(String algoKey, String sql, List<Object> params) {
        try (Connection conn = DB.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, DB.toJdbc(params.get(i)));
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                Field[] fields = new Field[md.getColumnCount()];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = new Field(md.getColumnLabel(i + 1));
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
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }

    private static String table(String entity) {
        if (entity == null || !entity.matches("[A-Za-z_]\\w*")) {
            throw new IllegalArgumentException("bad entity: " + entity);
        }
        String archiveKey = ArchiveRoute.getArchiveKey(entity);
        if (archiveKey == null) {
            return entity;
        }
        return (archiveKey.matches("[A-Za-z_]\\w*") ? archiveKey : '"' + archiveKey.replace("\"", "\"\"") + '"')
            + "." + entity;
    }

    /** {expression, output name} of one select item: {@code expr as name}, {@code expr name}, or the text itself. */
    private static String[] exprAndName(String item) {
        Matcher m = AS_ALIAS.matcher(item);
        if (m.matches()) {
            return new String[] {m.group(1), m.group(2)};
        }
        m = ALIAS.matcher(item);
        if (m.matches() && !OPERATORS.contains(m.group(2).toLowerCase())
            && !OPERATORS.contains(m.group(3).toLowerCase()) && !VALUES.contains(m.group(3).toLowerCase())) {
            return new String[] {m.group(1), m.group(3)};
        }
        return new String[] {item, item};
    }

    /** Splits on commas outside brackets and quotes; items trimmed, blank ones dropped. */
    private static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        char quote = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String part = text.substring(start, i).trim();
                if (!part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts;
    }

    /** Rewrites field paths outside quotes: {@code x.id} -> {@code x}, {@code a.b} -> {@code "a.b"}. */
    private static String translate(String sql) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int j = i + 1;
            if (c == '\'' || c == '"') {
                while (j < sql.length() && sql.charAt(j) != c) {
                    j++;
                }
                j = Math.min(j + 1, sql.length());
                out.append(sql, i, j);
            } else if (Character.isLetterOrDigit(c) || c == '_') {
                while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_'
                    || sql.charAt(j) == '.')) {
                    j++;
                }
                out.append(column(sql.substring(i, j)));
            } else {
                out.append(c);
            }
            i = j;
        }
        return out.toString();
    }

    private static String column(String token) {
        if (!PATH.matcher(token).matches()) {
            return token;
        }
        String col = token.replaceFirst("(?i)\\.id$", "");
        return col.contains(".") ? '"' + col.toLowerCase() + '"' : col;
    }
}
