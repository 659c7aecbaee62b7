/*
 * Reads the columns named by the select list, fixed at construction, from wtctd_atttotalbase for
 * one chunk of ids; the query parameters are not used.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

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
        return queryBase("wtctd_atttotalbase", select, ids);
    }
}
