// Stands in for the host platform: a join of two DataSets, configured by on/select and built by finish.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.MemDataSet.Col;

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

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public JoinDataSet select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    /**
     * Left rows in order, each followed by its matches in right order; a null key matches nothing.
     * LEFT keeps unmatched left rows with nulls on the right.
     */
    public DataSet finish() {
        RowMeta lm = left.getRowMeta();
        RowMeta rm = right.getRowMeta();
        int[] lk = keys.stream().mapToInt(k -> lm.indexOf(k[0])).toArray();
        int[] rk = keys.stream().mapToInt(k -> rm.indexOf(k[1])).toArray();
        List<Col> lc = MemDataSet.columns(lm, String.join(",", leftFields));
        List<Col> rc = MemDataSet.columns(rm, String.join(",", rightFields));

        Map<List<Object>, List<Object[]>> byKey = new HashMap<>();
        for (Object[] r : MemDataSet.rowsOf(right)) {
            List<Object> k = MemDataSet.key(r, rk);
            if (!k.contains(null)) {
                byKey.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
            }
        }
        List<Object[]> noMatch = type == JoinType.LEFT ? Collections.singletonList(null) : List.of();
        List<Object[]> out = new ArrayList<>();
        for (Object[] l : MemDataSet.rowsOf(left)) {
            for (Object[] r : byKey.getOrDefault(MemDataSet.key(l, lk), noMatch)) {
                Object[] row = new Object[lc.size() + rc.size()];
                for (int i = 0; i < lc.size(); i++) {
                    row[i] = lc.get(i).value().apply(l);
                }
                for (int i = 0; r != null && i < rc.size(); i++) {
                    row[lc.size() + i] = rc.get(i).value().apply(r);
                }
                out.add(row);
            }
        }
        List<Col> all = new ArrayList<>(lc);
        all.addAll(rc);
        return new MemDataSet(MemDataSet.meta(all), out);
    }
}
