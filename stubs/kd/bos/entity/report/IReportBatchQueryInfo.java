// Stands in for the host platform: the batch state of a batched report query.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {
    void setCountPerBatch(int count);

    List<Row> getCurrentBatchRows();

    int getCurrentBatchIndex();
}
