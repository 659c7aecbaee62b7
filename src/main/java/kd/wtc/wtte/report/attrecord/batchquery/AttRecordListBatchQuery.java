/*
 * Daily item rows: each call joins the chunk's records in wtdtd_attrecordbase to their
 * wtdtd_attrecorddetail rows, with isSum false and this report's extension plugin feeding the
 * detail filter.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

/**
 * 考勤记录-明细项目分批查询：这些考勤记录（wtdtd_attrecordbase）下满足明细条件的每个明细项目一行
 */
public class AttRecordListBatchQuery extends AbstractReportBatchQuery {

    /**
     * Main columns kept in each row; "id" is required because queryItems joins on it.
     */
    private static final String[] BASE_FIELDS = {"id", "personid.number", "personid.name", "owndate"};

    /**
     * The same proxy is handed to the detail filter on every chunk, including from concurrent pool
     * threads.
     */
    private final WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin;

    /**
     * @param queryParam 报表查询参数；每次查询以 query 收到的为准
     */
    public AttRecordListBatchQuery(ReportQueryParam queryParam, WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin) {
        this.extPlugin = extPlugin;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, List<Long> ids) {
        // Rows come out as the four base fields followed by the five item fields.
        return queryItems(queryParam, ids, false, "wtdtd_attrecordbase", BASE_FIELDS, "wtdtd_attrecorddetail", extPlugin);
    }
}
