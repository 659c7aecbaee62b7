// Stands in for the host platform: the factory of in-memory DataSets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;

public class Algo {

    private Algo() {
    }

    /** The key only names the caller. */
    public static Algo create(String key) {
        return new Algo();
    }

    public DataSet createDataSet(Collection<Object[]> rows, RowMeta rowMeta) {
        return new MemDataSet(rowMeta, new ArrayList<>(rows));
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
