// Stands in for the host platform: builds a DataSet of a given row meta (the reports only build empty ones).
package kd.bos.algo;

import java.util.ArrayList;

public class DataSetBuilder {

    private final RowMeta rowMeta;

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSet build() {
        return new MemDataSet(rowMeta, new ArrayList<>());
    }
}
