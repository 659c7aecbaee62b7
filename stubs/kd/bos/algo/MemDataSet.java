// Stands in for the host platform: the in-memory DataSet, rows of Object[] described by a RowMeta.
package kd.bos.algo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

final class MemDataSet implements DataSet {

    private static final Pattern TO_CHAR = Pattern.compile("(?i)to_char\\(([\\w.]+)\\s*,\\s*'(.*)'\\)");

    /** An output column: its name and how it is computed from a source row. */
    record Col(String name, Function<Object[], Object> value) {
    }

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        return new MemRow(meta, rows.get(pos++));
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(meta, new ArrayList<>(rest()));
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    /** Rows with equal values in every column collapse to the first. */
    @Override
    public DataSet distinct() {
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] r : rest()) {
            seen.putIfAbsent(Arrays.stream(r).map(MemDataSet::norm).toList(), r);
        }
        return new MemDataSet(meta, new ArrayList<>(seen.values()));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] terms) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String term : terms) {
            String[] parts = term.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                int i = meta.indexOf(parts[0]);
                Comparator<Object[]> c = Comparator.comparing(r -> (Comparable) r[i],
                    Comparator.nullsFirst(Comparator.naturalOrder()));
                order = order.thenComparing(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? c.reversed() : c);
            }
        }
        List<Object[]> sorted = new ArrayList<>(rest());
        sorted.sort(order);
        return new MemDataSet(meta, sorted);
    }

    @Override
    public DataSet select(String fields) {
        return project(columns(meta, fields));
    }

    @Override
    public DataSet addField(String expression, String alias) {
        List<Col> cols = columns(meta, String.join(",", meta.getFieldNames()));
        cols.add(new Col(alias, valueOf(meta, expression.trim())));
        return project(cols);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    @Override
    public GroupbyDataSet groupBy(String[] keys) {
        return new GroupbyDataSet(this, keys);
    }

    @Override
    public DataSet union(DataSet other) {
        RowMeta om = other.getRowMeta();
        int[] from = Arrays.stream(meta.getFieldNames()).mapToInt(om::getFieldIndex).toArray();
        List<Object[]> out = new ArrayList<>(rest());
        for (Object[] r : rowsOf(other)) {
            Object[] row = new Object[from.length];
            Arrays.setAll(row, i -> from[i] < 0 ? null : r[from[i]]);
            out.add(row);
        }
        return new MemDataSet(meta, out);
    }

    private List<Object[]> rest() {
        return rows.subList(pos, rows.size());
    }

    private DataSet project(List<Col> cols) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rest()) {
            out.add(cols.stream().map(c -> c.value().apply(r)).toArray());
        }
        return new MemDataSet(meta(cols), out);
    }

    // ---- shared with JoinDataSet and GroupbyDataSet ----

    /** The unread rows of a DataSet, leaving its cursor alone. */
    static List<Object[]> rowsOf(DataSet ds) {
        return ((MemDataSet) ds).rest();
    }

    static RowMeta meta(List<Col> cols) {
        return new RowMeta(cols.stream().map(c -> new Field(c.name())).toArray(Field[]::new));
    }

    /** The values at these indexes, numbers compared by value. */
    static List<Object> key(Object[] row, int[] idx) {
        return Arrays.stream(idx).mapToObj(i -> norm(row[i])).toList();
    }

    private static Object norm(Object v) {
        return v instanceof Number ? DynamicObject.toBigDecimal(v).stripTrailingZeros() : v;
    }

    /** Output columns for a select list (see {@link Algo#selectItems}). */
    static List<Col> columns(RowMeta meta, String select) {
        List<Col> cols = new ArrayList<>();
        for (String[] item : Algo.selectItems(select)) {
            cols.add(new Col(item[1], valueOf(meta, item[0])));
        }
        return cols;
    }

    /** {@code 'text'}, {@code to_char(field,'pattern')} or a field. */
    private static Function<Object[], Object> valueOf(RowMeta meta, String expr) {
        if (expr.length() > 1 && expr.startsWith("'") && expr.endsWith("'")) {
            String text = expr.substring(1, expr.length() - 1).replace("''", "'");
            return r -> text;
        }
        Matcher m = TO_CHAR.matcher(expr);
        if (m.matches()) {
            int i = meta.indexOf(m.group(1));
            String pattern = m.group(2);
            return r -> r[i] == null ? null : new SimpleDateFormat(pattern).format(r[i]);
        }
        int i = meta.indexOf(expr);
        return r -> r[i];
    }

    private record MemRow(RowMeta meta, Object[] values) implements Row {

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public Object get(String field) {
            return values[meta.indexOf(field)];
        }

        @Override
        public Long getLong(int index) {
            BigDecimal d = DynamicObject.toBigDecimal(get(index));
            return d == null ? null : d.longValue();
        }

        @Override
        public Long getLong(String field) {
            return getLong(meta.indexOf(field));
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof BigDecimal d ? d.toPlainString() : v.toString();
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            return DynamicObject.toBigDecimal(get(field));
        }
    }
}
