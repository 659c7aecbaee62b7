// Stands in for the host platform: the batch state of a batched report query, filled by the report runtime before each batch.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public class IReportBatchQueryInfo {
    private int countPerBatch = 100;
    private List<Row> currentBatchRows;
    private int currentBatchIndex;

    public void setCountPerBatch(int count) { countPerBatch = count; }
    public int getCountPerBatch() { return countPerBatch; }
    public List<Row> getCurrentBatchRows() { return currentBatchRows; }
    public int getCurrentBatchIndex() { return currentBatchIndex; }
    public void setCurrentBatch(List<Row> rows, int index) {
        currentBatchRows = rows;
        currentBatchIndex = index;
    }
}
