/*
 * Serves a batched report of attendance summary records. The framework first calls queryBatchBy,
 * which reads base-row ids from wtctd_atttotalbase and, depending on the detail filters, joins
 * them with wtctd_atttotaldetail. It then calls query once per batch, which runs a threaded query,
 * sorts the result and appends two fixed operation columns. Both entry points run inside an
 * archive route whenever the query parameter yields an archive key. Sort orders start from
 * defaults that registered extension plugins, reached through the shared extPlugin proxy, can
 * replace.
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
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.report.attrecord.batchquery.RecordSumListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * @Description : 考勤记录汇总指标列表插件
 */
public class AttRecordSumNewRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    /**
     * Lookup name passed to the proxy factory so that extension plugins registered under it are
     * found.
     */
    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodItemRptExtPlugin";

    /**
     * Shared by filter building, both sort builders and the per-batch query; its plugin list
     * decides whether extension sorts are consulted at all.
     */
    private final WTCPluginProxy<AttRecordPeriodItemRptExtPlugin> extPlugin = WTCPluginProxyFactory.create(AttRecordPeriodItemRptExtPlugin.class,
            EXT_PLUGIN_NAME);

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // 获取归档关联键，存在时在归档路由内查询
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);

        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            // The route is closed when the method returns or throws, so the batch query has to be
            // issued inside this block.
            try (ArchiveRoute wtcArchiveRoute = ArchiveRoute.mapRoute("wtc.wtctd", archiveKey)) {
                return queryBatchByThread(queryParam);
            }
        }
        // With no archive key the query runs without any archive route.
        return queryBatchByThread(queryParam);
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object object) throws Throwable {

        // 获取归档关联键，存在时在归档路由内查询
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);

        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute wtcArchiveRoute = ArchiveRoute.mapRoute("wtc.wtctd", archiveKey)) {
                return queryInner(reportQueryParam, object);
            }
        }
        return queryInner(reportQueryParam, object);
    }

    /**
     * 查询分批依据的底表数据
     */
    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        List<QFilter> baseFilters = AttRecordService.getBaseFilter(true, queryParam,
                "wtctd_atttotalbase", extPlugin);
        List<QFilter> detailFilter = AttRecordService.getDetailFilter(true, queryParam, extPlugin);
        IReportBatchQueryInfo info = queryParam.byBatchInfo();
        // Batch size comes from a parameter and falls back to 1000 when it is not set.
        info.setCountPerBatch(
                WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger(
                        "kd.wtc.wtte.attreport.detailTotalReportBatchSize", 1000));

        // Strips the sort directions so the sort fields become selected columns, for example
        // "id,personid.number   ,perperiodbegindate  " for the default sort.
        String selectFields = "id," + getBaseSort().replace("asc", " ").replace("desc", " ");
        DataSet baseDataSet = ReportListHelper.getInstance().queryDataSet("wtctd_atttotalbase",
                selectFields, baseFilters.toArray(new QFilter[0]), getBaseSort());

        // With no detail filter beyond the org one the base ids are returned alone; with several,
        // the detail join below is applied.
        if (detailFilter.size() <= 1) {
            return baseDataSet;
        }
        // An empty base set is returned as is, which skips the detail query.
        if (baseDataSet.isEmpty()) {
            return baseDataSet;
        }
        DataSet detailDataSet = ReportListHelper.getInstance().queryDataSet("wtctd_atttotaldetail",
                "attmain",
                detailFilter.toArray(new QFilter[0]), null);
        JoinDataSet joinDataSet = baseDataSet.join(detailDataSet);
        // The detail field names let getAliasStr pick the name under which attmain appears in the
        // detail set.
        Set<String> fieldNames = Arrays.asList(detailDataSet.getRowMeta().getFields()).stream().map(Field::getName).collect(
                Collectors.toSet());
        // Pairs each base id with the detail attmain values, so the detail filters decide which
        // ids reach the batches.
        joinDataSet.on("id", AttRecordService.getAliasStr(fieldNames, "attmain"));
        // Only id is kept, so each batch row carries just the base id.
        joinDataSet.select(new String[]{"id"});
        return joinDataSet.finish().distinct();
    }

    /**
     * @description 查询当前批次的汇总数据
     */
    private DataSet queryInner(ReportQueryParam reportQueryParam, Object object) throws Throwable {
        // These rows are the slice of the queryBatchBy result that the framework assigned to this
        // call.
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            // An empty batch yields a dataset with no fields instead of starting a threaded query.
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }

        // 多线程查询
        ReportThreadQueryHelper reportThreadQueryHelper = new ReportThreadQueryHelper(new RecordSumListBatchQuery(reportQueryParam, extPlugin));
        DataSet dataSet = reportThreadQueryHelper.queryByThread(reportQueryParam);

        // Sorts by base then detail order, for example "personid.number asc ,perperiodbegindate
        // asc,attitemnumber asc " splits into three sort terms. Every row then gets the same
        // localized labels in showdetails and showsumhistory, which the operation columns display.
        dataSet = dataSet.orderBy(getSort().split(","));
        // 增加操作列-明细项目
        dataSet = dataSet.addField(AttRecordService.addQuotes(
                ResManager.loadKDString("'明细项目'", "AttRecordSumRFListPlugin_0", "wtc-wtte-report")),
                "showdetails");

        // 增加操作列-查看历史
        dataSet = dataSet.addField(
                AttRecordService.addQuotes(ResManager.loadKDString("'查看历史'", "AttRecordSumRFListPlugin_1", "wtc-wtte-report")),
                "showsumhistory");

        return dataSet;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {

        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            // Operation columns are tested first, so they never reach the freeze and hide branch.
            if (column instanceof ReportOperationColumn) {
                AttRecordService.sumOperationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                // 设置列的冻结和隐藏
                AttRecordService.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        // The same list is returned after being changed in place.
        return columns;
    }

    /**
     * 基础底表排序，扩展插件可覆盖默认排序
     */
    private String getBaseSort() {
        String baseSort = "personid.number asc ,perperiodbegindate asc";

        // Extension sorts are asked for only when plugins are registered, and an empty extension
        // result keeps the default.
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extBaseSort = AttRecordService.getExtBaseSort(extPlugin, baseSort);
            if (StringUtils.isNotEmpty(extBaseSort)) {
                baseSort = extBaseSort;
            }
        }
        return baseSort;
    }

    /**
     * 基础底表sort + 明细layer sort
     */
    private String getSort() {
        // Neither part can be empty here, because both getters fall back to non-empty defaults.
        String baseSort = getBaseSort();
        String detailSort = getDetailSort();

        if (StringUtils.isEmpty(baseSort)) {
            return detailSort;
        }

        if (StringUtils.isEmpty(detailSort)) {
            return baseSort;
        }

        return baseSort + "," + detailSort;
    }

    private String getDetailSort() {
        String detailSort = "attitemnumber asc ";
        // Same override rule as the base sort, applied to the detail sort.
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extDetailSort = AttRecordService.getExtDetailSort(extPlugin, detailSort);
            if (StringUtils.isNotEmpty(extDetailSort)) {
                detailSort = extDetailSort;
            }
        }
        return detailSort;
    }
}
