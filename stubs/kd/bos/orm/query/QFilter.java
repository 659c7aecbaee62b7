// Stands in for the host platform: one filter condition on an entity field, chainable with and().
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** {@code property op value}; an {@code in} value is a collection, and an empty one matches nothing. */
public class QFilter {

    private static final Set<String> OPS = Set.of("=", ">=", "<=", "in");

    private final String property;
    private final String op;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String op, Object value) {
        if (!OPS.contains(op) || !property.matches("[A-Za-z_][\\w.]*")) {
            throw new IllegalArgumentException("bad filter: " + property + " " + op);
        }
        this.property = property;
        this.op = op;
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
        if (op.equals("in")) {
            List<Object> values = values();
            sql.append(values.isEmpty() ? "1 = 0"
                : property + " in (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")");
            params.addAll(values);
        } else if (value == null && op.equals("=")) {
            sql.append(property).append(" is null");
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
        return value == null ? List.of() : new ArrayList<>((Collection<?>) value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + op + " " + (op.equals("in") ? values() : value));
        for (QFilter and : ands) {
            text.append(" and ").append(and);
        }
        return text.toString();
    }
}
