// Stands in for the host platform: collects rows and builds a DataSet from them.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] row) {
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return new MemDataSet(rowMeta, new ArrayList<>(rows));
    }
}
