package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 报表分批查询：按一组考勤记录主表 id 查询报表行，由 ReportThreadQueryHelper 分线程调用
 */
public abstract class AbstractReportBatchQuery {

    public abstract DataSet query(ReportQueryParam queryParam, List<Long> ids);
}
