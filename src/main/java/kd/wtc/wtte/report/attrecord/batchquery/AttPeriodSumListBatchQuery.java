package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 时段人员汇总表分批查询：按 id 查询考勤汇总主表（wtctd_atttotalbase）的指定字段
 */
public class AttPeriodSumListBatchQuery extends AbstractReportBatchQuery {

    private final String select;

    public AttPeriodSumListBatchQuery(String select) {
        this.select = select;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, List<Long> ids) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), "wtctd_atttotalbase", select,
            new QFilter[] {new QFilter("id", QCP.in, ids)}, null);
    }
}
