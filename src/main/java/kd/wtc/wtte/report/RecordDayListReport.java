/*
 * Builds the daily attendance record detail report in two phases driven by the report framework.
 * queryBatchBy returns the sorted ids of matching base records from wtdtd_attrecordbase, which the
 * framework splits into batches. query then receives each batch, loads the base columns, sums
 * detail values per attendance item from wtdtd_attrecorddetail, and joins the two on id = attmain.
 * On the first batch it can add a total row computed over all matching records. Both phases call
 * initQfilter first and read the inherited attItemMap and selectCol, and both route to an archive
 * store when the filter carries an archive key.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import com.google.common.collect.Sets;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.report.attrecord.batchquery.AttRecordDayListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * @Description 考勤记录日明细表
 */
public class RecordDayListReport extends AttReportPlugin {

    /**
     * Name under which extension plugins are looked up; the proxy feeds the base and detail filter
     * builders and is exposed to the parent class through getExtPlugin.
     */
    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin";

    private WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin =
        WTCPluginProxyFactory.create(AttRecordDailyRptExtPlugin.class, EXT_PLUGIN_NAME);

    /**
     * When getAttArchiveKey yields a non-empty key, the query runs inside an ArchiveRoute for
     * "wtc.wtdtd", which try-with-resources closes after the DataSet is returned; otherwise it
     * uses the default route.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc.wtdtd", archiveKey)) {
                return queryBatchByInner(queryParam);
            }
        }
        return queryBatchByInner(queryParam);
    }

    /**
     * Applies the same archive routing as queryBatchBy, once per batch.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc.wtdtd", archiveKey)) {
                return queryInner(reportQueryParam, obj);
            }
        }
        return queryInner(reportQueryParam, obj);
    }

    /**
     * 获取合计行
     */
    private DataSet querySumDataSet(RowMeta rowMeta, ReportQueryParam queryParam) {
        // With no attendance items selected there is nothing to sum, so one all-null row shaped
        // like rowMeta is returned and the caller still receives a single total row.
        if (attItemMap.size() == 0) {
            Object[] row = Arrays.stream(rowMeta.getFields()).map(field -> null).toArray();
            return Algo.create(getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
        }

        // Collects the ids of every base record that matches the filter, not just the current
        // batch, so the total covers the whole result.
        Set<Long> baseIds = Sets.newHashSetWithExpectedSize(20);
        // 主表
        List<QFilter> baseQFilters = AttRecordService.attDayRecordBaseQFilters(queryParam, extPlugin);
        try (DataSet dataSet = ReportListHelper.getInstance().queryDataSet("wtdtd_attrecordbase", "id",
            baseQFilters.toArray(new QFilter[0]), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                baseIds.add(row.getLong("id"));
            }
        }

        // 明细行
        List<QFilter> detailQFilters = AttRecordService.attDayRecordDetailQFilters(queryParam, extPlugin);
        // Restricts detail rows to the selected items; each key is converted with attIdDel and
        // parsed as Long, so a converted key that is not numeric throws NumberFormatException.
        Set<Long> itemIds =
            attItemMap.keySet().stream().map(attItem -> Long.valueOf(AttReportService.attIdDel(attItem)))
                .collect(Collectors.toSet());
        detailQFilters.add(new QFilter("attitemid", QCP.in, itemIds));
        // convertSumRow maps the aggregated result of this select onto rowMeta, so the total row
        // lines up with the joined detail columns.
        String select = ReportListHelper.getInstance().sumAttItemSqlDB(attItemMap.keySet());
        Object[] row;
        try (DataSet dataSet =
            ReportListHelper.getInstance().queryDataSetSingleTable("wtdtd_attrecorddetail", select,
                detailQFilters.toArray(new QFilter[0]), baseIds)) {
            row = ReportListHelper.getInstance().convertSumRow(rowMeta, dataSet);
        }
        return Algo.create(getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
    }

    /**
     * 根据条件，从考勤记录基础表中获取满足条件的记录id
     */
    private DataSet queryBatchByInner(ReportQueryParam queryParam) {
        // The batch size comes from a parameter, with a default of 100 base records per batch.
        this.initQfilter(queryParam);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        byBatchInfo.setCountPerBatch(
            WTCAppContextHelper.getWTCParamWithProjectCompat()
                .getInteger("kd.wtc.wtte.attreport.recordReportBatchSize", 100));
        // An empty sort means none is configured. The sort fields are also selected, with
        // direction words stripped, so the ordering can be applied, and the sort then falls back
        // to id. For example, "owndate desc" gives selects "id,owndate " and keeps the sort
        // "owndate desc".
        String sort = this.getSort("");
        // 获取主键
        String selects = "id";
        if (WTCStringUtils.isNotEmpty(sort)) {
            selects += "," + sort.replace("asc", "").replace("desc", "");
        }
        if (WTCStringUtils.isEmpty(sort)) {
            sort = "id";
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtdtd_attrecordbase");

        List<QFilter> baseQFilters = AttRecordService.attDayRecordBaseQFilters(queryParam, extPlugin);
        return helper.queryDataSet("RecordDayListReport.queryBatchBy", selects,
            baseQFilters.toArray(new QFilter[0]), sort);
    }

    /**
     * 根据考勤记录主表中的id，获取明细
     */
    private DataSet queryInner(ReportQueryParam queryParam, Object obj) {
        this.initQfilter(queryParam);
        // These are the rows produced by queryBatchByInner, with the record id in column 0.
        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
        // 若当前批次的记录为空，返回空的行集合和行元信息
        if (WTCCollections.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName())
                .createDataSetBuilder(new RowMeta(new Field[0]))
                .build();
        }
        // Adds versionid to the inherited select list before it is joined into the threaded base
        // query.
        selectCol.add("versionid");
        // 添加排序，为了按照原有的排序顺利进行排序操作
        this.addSortSelect();

        // The base query for this batch selects exactly the comma-joined selectCol fields.
        ReportThreadQueryHelper reportQuery =
            new ReportThreadQueryHelper(
                new AttRecordDayListBatchQuery(String.join(",", selectCol)));

        // 当前批次的主表记录
        DataSet baseDataSet = reportQuery.queryByThread(queryParam);
        // 根据主表记录id查询明细
        List<Long> ids = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        List<QFilter> qFilters = AttRecordService.attDayRecordDetailQFilters(queryParam, extPlugin);
        qFilters.add(new QFilter("attmain", QCP.in, ids));
        DataSet detailDataSet = queryDetailById(qFilters);

        // Drops any detail column whose name the base side already has, so the join output has no
        // duplicate column names; the detail side keeps attmain and the summed item columns.
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(baseDataSet).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(detailDataSet).split(",")));
        rightList.removeAll(leftList);

        // Because queryDetailById grouped the details by attmain, each base id meets at most one
        // detail row; the left join keeps a base id that meets none, as the batch counted it.
        DataSet dataSet = baseDataSet.join(detailDataSet, JoinType.LEFT)
            .on("id", "attmain")
            .select(leftList.toArray(new String[0]), rightList.toArray(new String[0]))
            .finish();

        // Re-sorts after the join using the configured sort, which defaults to id.
        dataSet = dataSet.orderBy(this.getSort("id").split(","));
        DataSet sumDataSet = null;
        WTCParam wtcParams = WTCAppContextHelper.getWTCParams();
        // The total row is on by default and is built only for batch index 0, so it appears once
        // at the top of the report.
        Boolean isSum = wtcParams.getBoolean("wtc.wtte.dailydetailslist.report.showtotal", Boolean.TRUE);
        // 当支持合计并且在第一页时,添加合计行
        if (Boolean.TRUE.equals(isSum) && queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
            sumDataSet = querySumDataSet(dataSet.getRowMeta(), queryParam);
        }

        // Supplies a quoted, localized label as the value of the "operation" column for
        // localCommonSet.
        Map<String, String> fieldMap = new HashMap<>(4);
        fieldMap.put("operation", ResManager.loadKDString("'明细项目'", "RecordsumdaylistReport_0",
            "wtc-wtte-report"));
        return ReportListHelper.localCommonSet(dataSet, sumDataSet, fieldMap, isSum);
    }

    /***
     * 从考勤记录明细表中获取查询结果
     */
    private DataSet queryDetailById(List<QFilter> filters) {
        // Each detail row carries one item's value under that item's column and null under the
        // others. Grouping by attmain and summing collapses them to one row per base record; for
        // example, (A, k1=5) and (A, k2=3) become (A, k1=5, k2=3).
        String selectStr = selectStr();
        DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "wtdtd_attrecorddetail", selectStr,
            filters.toArray(new QFilter[0]), null);
        // 分组
        GroupbyDataSet groupSet = dataSet.groupBy(this.getDetailGroupSelect());
        // 求和
        for (String item : attItemMap.keySet()) {
            groupSet.sum(item);
        }
        return groupSet.finish();
    }

    /**
     * 按照主表的主键进行分组
     */
    private String[] getDetailGroupSelect() {
        // The same key is appended to the select by selectStr, so the grouped column is always
        // present.
        return new String[] {"attmain"};
    }

    /**
     * 查询字段
     *
     */
    private String selectStr() {
        // Produces one "case when attitemid = '<converted id>' then valuelong end as <key> ,"
        // clause per item, followed by "attmain"; with a single key k1 the result is that clause
        // followed by ",attmain".
        StringBuilder attItemStr = new StringBuilder();
        for (String item : attItemMap.keySet()) {
            attItemStr.append("case when ").append("attitemid").append(" = '")
                .append(AttReportService.attIdDel(item)).append("'")
                .append(" then valuelong  end").append(" as ").append(item)
                .append(" ,");
        }
        attItemStr.append(String.join(",", this.getDetailGroupSelect()));
        return attItemStr.toString();
    }

    /**
     * 获取扩展插件
     *
     */
    @Override
    protected WTCPluginProxy<? extends AttRecordRptExtPlugin> getExtPlugin() {
        // Hands the daily-report proxy to the parent class, so inherited logic uses the same
        // extensions.
        return extPlugin;
    }

}
