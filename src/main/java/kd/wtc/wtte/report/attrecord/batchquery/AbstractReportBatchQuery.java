/*
 * Turns one chunk of main-record ids into report rows; ReportThreadQueryHelper calls query once
 * per chunk, from pool threads, each time with the same query parameters. queryBase reads chosen
 * fields of a main entity whose id is in the chunk. queryItems reads the matching detail rows of
 * the same ids and joins each to its main record on id = attmain. The result has main fields
 * first, then ITEM_FIELDS. The only shared state is the constant item field list, which every
 * subclass's rows share.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;

/**
 * 报表分批查询：按一组考勤记录主表 id 查询报表行，由 ReportThreadQueryHelper 分线程调用
 */
public abstract class AbstractReportBatchQuery {

    /**
     * 明细项目行上的明细字段
     */
    private static final String[] ITEM_FIELDS =
        {"attitemid", "attitemnumber", "attitemid.name", "valuelong", "dataaccuracy"};

    /**
     * Must return rows for just the given ids; no subclass keeps per-call state, so concurrent
     * calls for different chunks stay independent.
     */
    public abstract DataSet query(ReportQueryParam queryParam, List<Long> ids);

    /**
     * 按 id 查询主表的指定字段
     */
    protected DataSet queryBase(String baseEntity, String select, List<Long> ids) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), baseEntity, select,
            new QFilter[] {new QFilter("id", QCP.in, ids)}, null);
    }

    /**
     * 这些主表记录下满足明细条件的每个明细项目一行：主表字段在前，明细字段在后
     */
    protected DataSet queryItems(ReportQueryParam queryParam, List<Long> ids, boolean isSum, String baseEntity,
        String[] baseFields, String detailEntity, WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        // The attmain condition is appended to the list the service returns, so the report's
        // detail conditions and the chunk restriction apply together.
        List<QFilter> detailFilters = AttRecordService.getDetailFilter(isSum, queryParam, extPlugin);
        detailFilters.add(new QFilter("attmain", QCP.in, ids));
        // attmain is selected ahead of the item fields only to serve as the join key; the final
        // select drops it.
        DataSet details = QueryServiceHelper.queryDataSet(getClass().getName(), detailEntity,
            "attmain," + String.join(",", ITEM_FIELDS), detailFilters.toArray(new QFilter[0]), null);
        // baseFields must contain "id" for the join; a record with two matching items yields two
        // rows, each repeating the main fields.
        return queryBase(baseEntity, String.join(",", baseFields), ids).join(details).on("id", "attmain")
            .select(baseFields, ITEM_FIELDS).finish();
    }
}
