// Stands in for the host platform: the in-memory DataSet, rows of Object[] described by a RowMeta.
package kd.bos.algo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;

final class MemDataSet implements DataSet {

    /** An output column: its name and how it is computed from a source row. */
    record Col(String name, Function<Object[], Object> value) {
    }

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        int n = meta.getFields().length;
        rows.replaceAll(r -> r.length == n ? r : Arrays.copyOf(r, n));
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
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

    @Override
    public DataSet distinct() {
        int[] all = new int[meta.getFields().length];
        Arrays.setAll(all, i -> i);
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] r : rest()) {
            seen.putIfAbsent(groupKeyOf(r, all), r);
        }
        return new MemDataSet(meta, new ArrayList<>(seen.values()));
    }

    @Override
    public DataSet orderBy(String[] terms) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String term : terms) {
            if (term == null || term.isBlank()) {
                continue;
            }
            String[] parts = term.trim().split("\\s+");
            int i = meta.indexOf(parts[0]);
            Comparator<Object[]> c = (a, b) -> compare(a[i], b[i]);
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? c.reversed() : c);
        }
        List<Object[]> sorted = new ArrayList<>(rest());
        sorted.sort(order);
        return new MemDataSet(meta, sorted);
    }

    @Override
    public DataSet select(String fields) {
        return project(columns(meta, splitTopLevel(fields).toArray(new String[0])));
    }

    @Override
    public DataSet addField(String expression, String alias) {
        List<Col> cols = columns(meta, meta.getFieldNames());
        cols.add(new Col(alias.trim(), valueOf(meta, expression.trim())));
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

    // ---- helpers shared with JoinDataSet and GroupbyDataSet ----

    /** The unread rows of any DataSet, leaving its cursor alone. */
    static List<Object[]> rowsOf(DataSet ds) {
        if (ds instanceof MemDataSet) {
            return ((MemDataSet) ds).rest();
        }
        List<Object[]> out = new ArrayList<>();
        int n = ds.getRowMeta().getFields().length;
        for (DataSet c = ds.copy(); c.hasNext(); ) {
            Row r = c.next();
            Object[] a = new Object[n];
            Arrays.setAll(a, r::get);
            out.add(a);
        }
        return out;
    }

    static RowMeta meta(List<Col> cols) {
        return new RowMeta(cols.stream().map(c -> new Field(c.name())).toArray(Field[]::new));
    }

    /** Join key: values compared by {@link #norm}; null when any part is null (matches nothing). */
    static List<Object> keyOf(Object[] row, int[] idx) {
        List<Object> k = groupKeyOf(row, idx);
        return k.contains(null) ? null : k;
    }

    /** Grouping key: numbers equal by value, dates by instant; nulls group together. */
    static List<Object> groupKeyOf(Object[] row, int[] idx) {
        List<Object> k = new ArrayList<>(idx.length);
        for (int i : idx) {
            k.add(norm(row[i]));
        }
        return k;
    }

    private static Object norm(Object v) {
        if (v instanceof Number) {
            return MemRow.toBigDecimal(v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Date || v instanceof java.time.temporal.Temporal) {
            return "date:" + MemRow.toDate(v).getTime();
        }
        return v == null ? null : v.toString();
    }

    /** null below everything; numbers by value, dates by instant, else natural or text order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return MemRow.toBigDecimal(a).compareTo(MemRow.toBigDecimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Output columns for select items ({@code expr}, {@code expr alias} or {@code expr as alias}). */
    static List<Col> columns(RowMeta meta, String[] items) {
        List<Col> cols = new ArrayList<>();
        for (String item : items) {
            String s = item == null ? "" : item.trim();
            if (s.isEmpty()) {
                continue;
            }
            int end = expressionEnd(s);
            String expr = s.substring(0, end);
            String alias = s.substring(end).trim();
            if (alias.toLowerCase().startsWith("as ")) {
                alias = alias.substring(3).trim();
            }
            cols.add(new Col(alias.isEmpty() ? expr : alias, valueOf(meta, expr)));
        }
        return cols;
    }

    /** {@code 'text'}, {@code to_char(field,'pattern')}, a field, or a number literal. */
    private static Function<Object[], Object> valueOf(RowMeta meta, String expr) {
        if (expr.length() > 1 && expr.startsWith("'") && expr.endsWith("'")) {
            String text = unquote(expr);
            return r -> text;
        }
        if (expr.toLowerCase().startsWith("to_char(") && expr.endsWith(")")) {
            List<String> args = splitTopLevel(expr.substring(8, expr.length() - 1));
            int i = meta.indexOf(args.get(0));
            String pattern = unquote(args.get(1).trim());
            return r -> r[i] == null ? null
                : r[i] instanceof String ? r[i] : new SimpleDateFormat(pattern).format(MemRow.toDate(r[i]));
        }
        if (meta.getFieldIndex(expr) < 0 && expr.matches("-?\\d+(\\.\\d+)?")) {
            Object number = expr.contains(".") ? new BigDecimal(expr) : (Object) Long.valueOf(expr);
            return r -> number;
        }
        int i = meta.indexOf(expr);
        return r -> r[i];
    }

    private static String unquote(String quoted) {
        return quoted.substring(1, quoted.length() - 1).replace("''", "'");
    }

    /** End of the leading expression: the first blank outside quotes and parentheses. */
    private static int expressionEnd(String s) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && Character.isWhitespace(c)) {
                return i;
            }
        }
        return s.length();
    }

    /** Splits at commas outside quotes and parentheses; blank parts are dropped. */
    private static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ',';
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                if (!s.substring(start, i).isBlank()) {
                    parts.add(s.substring(start, i).trim());
                }
                start = i + 1;
            }
        }
        return parts;
    }
}
