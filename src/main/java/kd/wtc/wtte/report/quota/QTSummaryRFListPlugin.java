/*
 * Serves a batched quota summary report. queryBatchBy sets the batch size and loads batch rows
 * through the default summary service, using its filters plus two fixed status conditions. query
 * then builds each batch's data through a plugin proxy that wraps the default service and any
 * registered QTSummaryExpService extension. getColumns passes ordinary columns to a shared freeze
 * and hide helper.
 */
package kd.wtc.wtte.report.quota;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExpService;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryServiceDefault;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.utils.QTViewHelper;

/**
 * @description:定额汇总报表列表插件
 */
public class QTSummaryRFListPlugin extends AbstractReportListDataPlugin {

    /**
     * Used directly for batch filtering and batch loading, and handed to the proxy for per-batch
     * queries.
     */
    private QTSummaryServiceDefault defQTSummaryService = new QTSummaryServiceDefault();

    @Override
    public DataSet query(ReportQueryParam queryParam, Object object) {
        // The proxy is built on every query call, so each batch looks up extensions again.
        HRPluginProxy<QTSummaryExpService> proxy = HRPlugInProxyFactory.create(defQTSummaryService,
                QTSummaryExpService.class, "kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExpService", null);
        List<DataSet> result = proxy.callReplaceIfPresent(serv -> serv.query(queryParam, object));
        // Only the first dataset in the proxy's result list is returned.
        return result.get(0);
    }

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        IReportBatchQueryInfo info = queryParam.byBatchInfo();
        //设置每批查询数量
        info.setCountPerBatch(
                WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("kd.wtc.wtte.attreport.qtReportBatchSize", 500));
        List<QFilter> qFilters = defQTSummaryService.getQFilters(queryParam);
        // Adds both status conditions to the list returned by getQFilters, so that list has to
        // accept additions.
        qFilters.add(new QFilter("busstatus", "=", "0"));
        qFilters.add(new QFilter("initstatus", "=", "2"));
        return defQTSummaryService.queryDataInBatch(qFilters);
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            // Columns that are not ReportColumn instances are returned unchanged.
            if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                // 设置列的冻结和隐藏
                QTViewHelper.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        return columns;
    }
}
