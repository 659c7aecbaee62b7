// Stands in for the host platform: a join of two DataSets, configured by on/select and built by finish.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** on() and select() change this object and return it; several on() pairs must all match. */
public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[] {leftField, rightField});
        return this;
    }

    /** Items are field names, optionally with an alias; without select() both sides keep all fields. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** Keeps only the given fields of the left side. */
    public JoinDataSet select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    /**
     * Left rows in order, each followed by its matches in right order; a null key matches nothing,
     * numbers match by value. LEFT keeps unmatched left rows with nulls on the right.
     */
    public DataSet finish() {
        if (keys.isEmpty()) {
            throw new IllegalStateException("join without on()");
        }
        RowMeta lm = left.getRowMeta();
        RowMeta rm = right.getRowMeta();
        int[] lk = keys.stream().mapToInt(k -> lm.indexOf(k[0])).toArray();
        int[] rk = keys.stream().mapToInt(k -> rm.indexOf(k[1])).toArray();
        List<MemDataSet.Col> lc = MemDataSet.columns(lm, leftFields == null ? lm.getFieldNames() : leftFields);
        List<MemDataSet.Col> rc = MemDataSet.columns(rm, rightFields == null ? rm.getFieldNames() : rightFields);

        Map<List<Object>, List<Object[]>> byKey = new HashMap<>();
        for (Object[] r : MemDataSet.rowsOf(right)) {
            List<Object> k = MemDataSet.keyOf(r, rk);
            if (k != null) {
                byKey.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] l : MemDataSet.rowsOf(left)) {
            List<Object> k = MemDataSet.keyOf(l, lk);
            List<Object[]> matches = k == null ? null : byKey.get(k);
            if (matches != null) {
                for (Object[] r : matches) {
                    out.add(joined(lc, l, rc, r));
                }
            } else if (type == JoinType.LEFT) {
                out.add(joined(lc, l, rc, null));
            }
        }
        List<MemDataSet.Col> all = new ArrayList<>(lc);
        all.addAll(rc);
        return new MemDataSet(MemDataSet.meta(all), out);
    }

    private static Object[] joined(List<MemDataSet.Col> lc, Object[] l, List<MemDataSet.Col> rc, Object[] r) {
        Object[] row = new Object[lc.size() + rc.size()];
        for (int i = 0; i < lc.size(); i++) {
            row[i] = lc.get(i).value().apply(l);
        }
        for (int i = 0; r != null && i < rc.size(); i++) {
            row[lc.size() + i] = rc.get(i).value().apply(r);
        }
        return row;
    }
}
