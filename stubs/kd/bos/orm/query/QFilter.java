// Stands in for the host platform: one filter condition on an entity field, chainable with and().
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * {@code property op value}; ops {@code = <> != > >= < <= like, not like, in, not in}. An {@code in}
 * value is a Collection, an array or a single value; an empty one matches nothing.
 */
public class QFilter {

    private static final Set<String> OPS = Set.of("=", "<>", "!=", ">", ">=", "<", "<=", "like", "not like", "in", "not in");

    private final String property;
    private final String op;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String op, Object value) {
        String cp = op == null ? "" : op.trim().toLowerCase().replaceAll("\\s+", " ");
        if (!OPS.contains(cp) || property == null || !property.trim().matches("[A-Za-z_][\\w.]*")) {
            throw new IllegalArgumentException("bad filter: " + property + " " + op);
        }
        this.property = property.trim();
        this.op = cp;
        this.value = value;
    }

    /** Adds a condition that must hold as well; returns this filter. */
    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    /** Stub-only: the condition as SQL with one {@code ?} per value (appended to params); fields as written. */
    public String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder("(");
        if (op.endsWith("in")) {
            List<Object> values = values();
            if (values.isEmpty()) {
                sql.append(op.equals("in") ? "1 = 0" : "1 = 1");
            } else {
                sql.append(property).append(' ').append(op).append(" (")
                    .append(values.stream().map(v -> "?").collect(Collectors.joining(", "))).append(')');
                params.addAll(values);
            }
        } else if (value == null && (op.equals("=") || op.equals("<>") || op.equals("!="))) {
            sql.append(property).append(op.equals("=") ? " is null" : " is not null");
        } else {
            sql.append(property).append(' ').append(op).append(" ?");
            params.add(value);
        }
        for (QFilter and : ands) {
            sql.append(" and ").append(and.toSql(params));
        }
        return sql.append(')').toString();
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + op + " " + (op.endsWith("in") ? values() : value));
        for (QFilter and : ands) {
            text.append(" and ").append(and);
        }
        return text.toString();
    }
}
