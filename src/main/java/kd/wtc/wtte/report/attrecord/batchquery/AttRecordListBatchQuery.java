package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;

/**
 * 考勤记录-明细项目分批查询：这些考勤记录（wtdtd_attrecordbase）下满足明细条件的每个明细项目一行
 */
public class AttRecordListBatchQuery extends AbstractReportBatchQuery {

    private static final String[] BASE_FIELDS = {"id", "personid.number", "personid.name", "owndate"};

    private static final String[] DETAIL_FIELDS =
        {"attitemid", "attitemnumber", "attitemid.name", "valuelong", "dataaccuracy"};

    private final WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin;

    /**
     * @param queryParam 报表查询参数；每次查询以 query 收到的为准
     */
    public AttRecordListBatchQuery(ReportQueryParam queryParam, WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin) {
        this.extPlugin = extPlugin;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, List<Long> ids) {
        List<QFilter> detailFilters = AttRecordService.getDetailFilter(false, queryParam, extPlugin);
        detailFilters.add(new QFilter("attmain", QCP.in, ids));
        DataSet details = QueryServiceHelper.queryDataSet(getClass().getName(), "wtdtd_attrecorddetail",
            "attmain," + String.join(",", DETAIL_FIELDS), detailFilters.toArray(new QFilter[0]), null);
        DataSet bases = QueryServiceHelper.queryDataSet(getClass().getName(), "wtdtd_attrecordbase",
            String.join(",", BASE_FIELDS), new QFilter[] {new QFilter("id", QCP.in, ids)}, null);
        return bases.join(details).on("id", "attmain").select(BASE_FIELDS, DETAIL_FIELDS).finish();
    }
}
