/*
 * Period item rows: each call joins the chunk's summary records in wtctd_atttotalbase to their
 * wtctd_atttotaldetail rows, with isSum true and the period extension plugin feeding the detail
 * filter. A constant valuestring column is then added.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

/**
 * 考勤记录-汇总项目分批查询：这些汇总记录（wtctd_atttotalbase）下满足明细条件的每个汇总项目一行；
 * valuestring 先为空，由表单按数据精度格式化 valuelong 后填入
 */
public class RecordSumListBatchQuery extends AbstractReportBatchQuery {

    /**
     * "id" must stay for the join; the two period bounds stand where the daily report has owndate.
     */
    private static final String[] BASE_FIELDS =
        {"id", "personid.number", "personid.name", "perperiodbegindate", "perperiodenddate"};

    /**
     * The same proxy serves every chunk's detail filter, possibly on several threads at once.
     */
    private final WTCPluginProxy<AttRecordPeriodItemRptExtPlugin> extPlugin;

    /**
     * @param queryParam 报表查询参数；每次查询以 query 收到的为准
     */
    public RecordSumListBatchQuery(ReportQueryParam queryParam, WTCPluginProxy<AttRecordPeriodItemRptExtPlugin> extPlugin) {
        this.extPlugin = extPlugin;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, List<Long> ids) {
        // The appended column comes after the five item fields, so it is the last of the ten
        // columns.
        return queryItems(queryParam, ids, true, "wtctd_atttotalbase", BASE_FIELDS, "wtctd_atttotaldetail", extPlugin)
            .addField("''", "valuestring");
    }
}
