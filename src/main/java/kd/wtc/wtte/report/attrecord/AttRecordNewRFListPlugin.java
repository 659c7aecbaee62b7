/*
 * Serves the daily attendance item detail report in two phases. queryBatchBy returns the ids of
 * base records from wtdtd_attrecordbase in base-sort order, narrowed when detail filters apply to
 * records with matching rows in wtdtd_attrecorddetail. query loads the full rows for each batch
 * through a threaded batch query, sorts them by the base sort followed by the detail sort, and
 * adds action-link columns. Extension plugins may replace either sort, getColumns configures the
 * operation and freeze/hide columns, and both entry points honour archive routing.
 */
package kd.wtc.wtte.report.attrecord;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.report.attrecord.batchquery.AttRecordListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * @Description 考勤记录日明细表
 */
public class AttRecordNewRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    /**
     * Name under which extension plugins are looked up; the proxy is passed to the filter
     * builders, sort overrides and the batch query.
     */
    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin";

    private WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin =
        WTCPluginProxyFactory.create(AttRecordDailyItemRptExtPlugin.class, EXT_PLUGIN_NAME);

    /**
     * A non-empty archive key wraps the batch-id query in an ArchiveRoute for "wtc.wtdtd", which
     * is closed once the DataSet is returned.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc.wtdtd", archiveKey)) {
                return queryBatchByThread(queryParam);
            }
        }
        return queryBatchByThread(queryParam);
    }

    public DataSet query(ReportQueryParam reportQueryParam, Object obj) throws Throwable {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc.wtdtd", archiveKey)) {
                return queryInner(reportQueryParam, obj);
            }
        }
        return queryInner(reportQueryParam, obj);
    }

    /**
     * 分页查询
     */
    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        List<QFilter> baseFilters = AttRecordService.getBaseFilter(false, queryParam, "wtdtd_attrecordbase", extPlugin);
        List<QFilter> detailFilter = AttRecordService.getDetailFilter(false, queryParam, extPlugin);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // The batch size comes from a parameter, with a default of 1000 records per batch.
        byBatchInfo.setCountPerBatch(
            WTCAppContextHelper.getWTCParamWithProjectCompat()
                .getInteger("kd.wtc.wtte.attreport.detailRecordReportBatchSize", 1000));
        // 核算基础表
        String selects = "id," + getBaseSort().replace("asc", " ").replace("desc", " ");
        // The sort fields are selected alongside id, with their directions replaced by spaces. The
        // default sort gives "id,personid.number  ,owndate  ", and the result is ordered by
        // getBaseSort.
        DataSet baseDataSet =
            ReportListHelper.getInstance().queryDataSet("wtdtd_attrecordbase", selects, baseFilters.toArray(new QFilter[] {}), getBaseSort());
        // 按核算明细表条件过滤主表记录
        if (detailFilter.size() <= 2) {// 说明明细表没有过滤
            return baseDataSet;
        }

        // With no base rows there is nothing to narrow, so the detail query is skipped.
        if (baseDataSet.isEmpty()) {
            return baseDataSet;
        }

        DataSet detailDataSet =
            ReportListHelper.getInstance().queryDataSet("wtdtd_attrecorddetail", "attmain", detailFilter.toArray(new QFilter[] {}), null);
        Set<String> detailFields =
            Arrays.asList(detailDataSet.getRowMeta().getFields()).stream().map(Field::getName).collect(Collectors.toSet());
        JoinDataSet join = baseDataSet.join(detailDataSet);
        // The join column on the detail side is resolved by getAliasStr from the detail field
        // names, and only id is kept, matching the shape of the unnarrowed result.
        join.on("id", AttRecordService.getAliasStr(detailFields, "attmain"));
        join.select(new String[] {"id"});
        return join.finish().distinct();
    }

    /**
     * 关联分页查询出的主表记录，并获取对应的明细信息
     */
    private DataSet queryInner(ReportQueryParam reportQueryParam, Object obj) {
        // These rows come from queryBatchByThread, one per base record in this batch.
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // 若当前批次的记录为空，返回空的行集合和行元信息
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName())
                .createDataSetBuilder(new RowMeta(new Field[0]))
                .build();
        }
        // The threaded batch query is built with the request and the plugin proxy, and loads the
        // full report rows for the current batch.
        ReportThreadQueryHelper threadQueryHelper = new ReportThreadQueryHelper(
            new AttRecordListBatchQuery(reportQueryParam, extPlugin));
        DataSet dataSet = threadQueryHelper.queryByThread(reportQueryParam);
        // With default sorts this orders by "personid.number asc,owndate asc,attitemnumber asc ".
        dataSet = dataSet.orderBy(this.getSort().split(","));
        // The constant "view history" link column is added only when isSaveSumHis("checkboxfield")
        // returns true.
        if (AttRecordService.isSaveSumHis("checkboxfield")) {
            dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'查看历史'", "AttRecordRFListPlugin_0",
                "wtc-wtte-report")), "showhistory");
        }
        // The "calculation steps" link column is always added, as a quoted localized constant.
        dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'核算步骤'",
                "AttRecordRFListPlugin_1", "wtc-wtte-report")), "showcalculate");
        return dataSet;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // Walks the columns by index because setColumnFreezeAndHide receives the whole list and
        // the current position.
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportOperationColumn) {
                // 操作按钮
                AttRecordService.operationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn)columns.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        return columns;
    }

    /**
     * 获取主表排序
     */
    private String getBaseSort() {
        // The default sort is replaced only when plugins are registered and the extension returns
        // a non-empty sort.
        String defBaseSort = "personid.number asc,owndate asc";
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extBaseSort = AttRecordService.getExtBaseSort(extPlugin, defBaseSort);
            if (StringUtils.isNotEmpty(extBaseSort)) {// 扩展插件返回的排序不为空时使用
                defBaseSort = extBaseSort;
            }
        }
        return defBaseSort;
    }

    /**
     * 获取全部排序
     */
    private String getSort() {
        return this.getBaseSort() + "," + this.getDetailSort();
    }

    /**
     * 获取明细记录的排序
     */
    private String getDetailSort() {
        // Items within a record are ordered by attitemnumber unless an extension supplies a
        // non-empty replacement.
        String defDetailSort = "attitemnumber asc ";
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extDetailSort = AttRecordService.getExtDetailSort(extPlugin, defDetailSort);
            if (StringUtils.isNotEmpty(extDetailSort)) {// 扩展插件返回的排序不为空时使用
                defDetailSort = extDetailSort;
            }
        }
        return defDetailSort;
    }
}
