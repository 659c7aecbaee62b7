// Stands in for the host platform: a report's data plug-in: queryBatchBy once, then query per batch, and its columns.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    public DataSet queryBatchBy(ReportQueryParam queryParam) { return null; }
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable { return columns; }
}
