/*
 * Reads the columns named by the select list, fixed at construction, from wtdtd_attrecordbase for
 * one chunk of ids; the query parameters are not used.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 考勤记录日明细表分批查询：按 id 查询考勤记录主表（wtdtd_attrecordbase）的指定字段
 */
public class AttRecordDayListBatchQuery extends AbstractReportBatchQuery {

    private final String select;

    public AttRecordDayListBatchQuery(String select) {
        this.select = select;
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, List<Long> ids) {
        return queryBase("wtdtd_attrecordbase", select, ids);
    }
}
