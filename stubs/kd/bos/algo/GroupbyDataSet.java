// Stands in for the host platform: a group-by over a DataSet, configured by sum and built by finish.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    /**
     * Columns: the keys, then the summed fields; groups in order of first appearance. A sum is null
     * when all its values are null, a Long when all are integers, else a BigDecimal.
     */
    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int[] k = Arrays.stream(keys).mapToInt(meta::indexOf).toArray();
        int[] s = sums.stream().mapToInt(meta::indexOf).toArray();
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] r : MemDataSet.rowsOf(source)) {
            groups.computeIfAbsent(MemDataSet.key(r, k), x -> new ArrayList<>()).add(r);
        }
        List<Object[]> out = new ArrayList<>();
        for (List<Object[]> group : groups.values()) {
            Object[] row = new Object[k.length + s.length];
            for (int i = 0; i < k.length; i++) {
                row[i] = group.get(0)[k[i]];
            }
            for (int i = 0; i < s.length; i++) {
                row[k.length + i] = sum(group, s[i]);
            }
            out.add(row);
        }
        List<String> names = new ArrayList<>(Arrays.asList(keys));
        names.addAll(sums);
        return new MemDataSet(new RowMeta(names.stream().map(n -> new Field(n.trim())).toArray(Field[]::new)), out);
    }

    private static Object sum(List<Object[]> rows, int index) {
        BigDecimal total = null;
        boolean integral = true;
        for (Object[] r : rows) {
            if (r[index] != null) {
                BigDecimal v = DynamicObject.toBigDecimal(r[index]);
                total = total == null ? v : total.add(v);
                integral &= r[index] instanceof Long || r[index] instanceof Integer;
            }
        }
        return total == null || !integral ? total : (Object) total.longValue();
    }
}
