// Stands in for the host platform: the parameter of a report query: the filter and the batch state.
package kd.bos.entity.report;

public class ReportQueryParam {
    private final IReportBatchQueryInfo batchInfo = new IReportBatchQueryInfo();
    private final FilterInfo filter;

    public ReportQueryParam(FilterInfo filter) { this.filter = filter; }
    public IReportBatchQueryInfo byBatchInfo() { return batchInfo; }
    public FilterInfo getFilter() { return filter; }
}
