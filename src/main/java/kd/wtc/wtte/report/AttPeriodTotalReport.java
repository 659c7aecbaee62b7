/*
 * Builds the period-per-person attendance summary report in batches. queryBatchBy sets the batch
 * size and returns the sorted ids of the matching wtctd_atttotalbase rows. query then turns the
 * rows of the current batch into report rows. For each batch the base rows are joined with
 * attendance items pivoted from wtctd_atttotaldetail into one column per item, optionally
 * left-joined with wtte_settleinfo, sorted, and given a one-row total on the first batch only.
 * Both entry points first switch to the archive route when the query parameters carry an archive
 * key. The inherited attItemMap, settleInfos and selectCol decide which columns are read.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.report.attrecord.batchquery.AttPeriodSumListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * 时段人员汇总列表页
 */

public class AttPeriodTotalReport extends AttReportPlugin {

    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodRptExtPlugin";
    /**
     * Extension plugin proxy passed to every AttRecordService filter builder here, so the batch,
     * detail and total queries share the same extension filters; also handed to the parent through
     * getExtPlugin.
     */
    private WTCPluginProxy<AttRecordPeriodRptExtPlugin> extPlugin = WTCPluginProxyFactory.create(AttRecordPeriodRptExtPlugin.class, EXT_PLUGIN_NAME);

    /**
     * Reads only the id column plus any sort columns of the matching base rows, which is enough to
     * order and split them into batches; the full rows are loaded per batch in queryInner.
     */
    private DataSet queryBatchByInner(ReportQueryParam queryParam) {
        this.initQfilter(queryParam);

        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        //分批大小可配置，默认每批100条
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.attreport.totalReportBatchSize", 100));

        List<QFilter> baseQFilters = AttRecordService.attPeriodSumBaseQFilters(queryParam, extPlugin);

        String selects = "id";
        // 排序字段需加入查询列，无排序时按id排序
        String sort = this.getSort("");
        if (WTCStringUtils.isNotEmpty(sort)) {
            selects += "," + sort.replace("asc", "").replace("desc", "");
        }
        // Without a configured sort the ids are ordered by id, so the batch order is still
        // deterministic.
        if (WTCStringUtils.isEmpty(sort)) {
            sort = "id";
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtctd_atttotalbase");
        return helper.queryDataSet("AttPeriodTotalReport.queryBatchBy", selects, baseQFilters.toArray(new QFilter[0]), sort);
    }

    private String[] getGroupDetailSelect() {
        return new String[]{"attmain"};
    }


    /**
     * Batch entry point that returns the ordered ids from which the batches are formed.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        //处理存档逻辑，当存在存档时，查询机制改为从存档表查询
        String key = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        if (WTCStringUtils.isNotEmpty(key)) {
            // The try-with-resources keeps the archive route open only while the inner query runs
            // and closes it on return or exception.
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc.wtctd", key)) {
                return queryBatchByInner(queryParam);
            }
        }
        return queryBatchByInner(queryParam);
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) {
        //处理存档逻辑，当存在存档时，查询机制改为从存档表查询
        String key = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);
        if (WTCStringUtils.isNotEmpty(key)) {
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc.wtctd", key)) {
                return queryInner(reportQueryParam, obj);
            }
        }
        return queryInner(reportQueryParam, obj);
    }

    /**
     * Builds the report rows for the current batch; every early exit returns an empty dataset with
     * no fields rather than null.
     */
    private DataSet queryInner(ReportQueryParam queryParam, Object obj) {
        super.initQfilter(queryParam);
        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
        if (WTCCollections.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }

        // Runs before selectCol is joined into the select list of the batch query below.
        this.addSortSelect();

        // A null result from the threaded batch query is treated like an empty batch.
        ReportThreadQueryHelper helper = new ReportThreadQueryHelper(new AttPeriodSumListBatchQuery(String.join(",", selectCol)));
        DataSet baseDataSet = helper.queryByThread(queryParam);
        if (null == baseDataSet) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }

        // Iterating a copy leaves baseDataSet unread so it can still be joined below.
        DataSet dataSetCopy = baseDataSet.copy();
        Set<Long> ids = Sets.newHashSetWithExpectedSize(20);
        Set<Long> attFileVIds = new HashSet<>(16);
        Set<String> perAttPeriods = new HashSet<>(16);
        Set<Long> periods = new HashSet<>(16);
        Set<Long> personIds = new HashSet<>(16);

        // Collects the keys that limit the detail query (id) and the settlement query (person,
        // file version, period, person attendance period); repeated values collapse in the sets.
        while (dataSetCopy.hasNext()) {
            Row row = dataSetCopy.next();
            ids.add(row.getLong("id"));
            attFileVIds.add(row.getLong("attfilevid"));
            perAttPeriods.add(row.getString("attperattperiodid"));
            periods.add(row.getLong("perattperiodid"));
            personIds.add(row.getLong("personid"));

        }

        List<QFilter> qFilters = AttRecordService.attPeriodSumDetailQFilters(queryParam, extPlugin);
        // Limits detail rows to those whose attmain points to a base row of this batch.
        qFilters.add(new QFilter("attmain", "in", ids));
        DataSet detailDataSet = queryAttItemDataSet(qFilters);
        if (null == detailDataSet) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        //通过字段差集，去除明细中与主表重复的字段
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(baseDataSet).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(detailDataSet).split(",")));
        // Removing names already present on the left keeps each column once in the joined result;
        // only right-side fields absent from the base dataset are kept.
        rightList.removeAll(leftList);
        // Pairs each base row with its summed item values by id = attmain; a left join keeps the
        // base rows without detail rows, as the batches counted them.
        DataSet dataSet = baseDataSet.join(detailDataSet, JoinType.LEFT).on("id", "attmain").select(leftList.toArray(new String[0]), rightList.toArray(new String[0])).finish();
        DataSet settleInfoDataSet = null;
        // Settlement columns are added only when at least one was requested; the four key fields
        // are then appended so the settlement query returns them for the join.
        if (!settleInfos.isEmpty()) {
            settleInfos.add("attperson");
            settleInfos.add("attfile");
            settleInfos.add("attperiod");
            settleInfos.add("perattperiod");
            // Each key is filtered on its own set, so the join below still has to match all four
            // keys together.
            QFilter filter = new QFilter("attperson", "in", personIds)
                    .and(new QFilter("attfile", "in", attFileVIds))
                    .and(new QFilter("attperiod", "in", periods))
                    .and(new QFilter("perattperiod", "in", perAttPeriods));
            settleInfoDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wtte_settleinfo", String.join(",", getSettleInfos()), new QFilter[]{filter}, null).distinct();
            // 日期格式化处理
            List<String> selects = new ArrayList<>(16);
            // Date fields become to_char expressions aliased to their own name, e.g. lockdate
            // turns into to_char(lockdate,'yyyy-MM-dd HH:mm:ss') lockdate, so the column name
            // stays while the value becomes text.
            for (Field field : settleInfoDataSet.getRowMeta().getFields()) {
                String fieldName = field.getName();
                switch (fieldName) {
                    case "storagedate":
                    case "lockdate":
                    case "frozendate":
                        fieldName = "to_char(" + fieldName + ",'yyyy-MM-dd HH:mm:ss') " + fieldName;
                        break;
                    default:
                        break;
                }
                selects.add(fieldName);
            }
            DataSet formatSettleInfo = settleInfoDataSet.select(String.join(",", selects));
            dataSet = joinSettleInfo(dataSet, formatSettleInfo);
        }
        // Sorts by the configured sort or by id; splitting gives one sort expression per field.
        dataSet = dataSet.orderBy(this.getSort("id").split(","));

        DataSet sumDataSet = null;
        WTCParam wtcParams = WTCAppContextHelper.getWTCParams();
        // Totals are shown unless the parameter is false; a missing parameter counts as true.
        Boolean isSum = wtcParams.getBoolean("wtc.wtte.attperiodtotallist.report.showtotal", Boolean.TRUE);
        if (Boolean.TRUE.equals(isSum) && queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
            //分批查询时，总计只在首批查询，避免每个批次都出现
            sumDataSet = querySumDataSet(dataSet.getRowMeta(), queryParam);
        }

        // Captions of the two link columns, loaded already wrapped in single quotes.
        Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(2);
        fieldMap.put("dailyrecord", ResManager.loadKDString("'日明细'", "AttperiodtotallistReport_31", "wtc-wtte-report"));
        fieldMap.put("viewrecordsum", ResManager.loadKDString("'汇总项目'", "AttperiodtotallistReport_32", "wtc-wtte-report"));
        try {
            // The finally block closes the total, base, detail and settlement datasets even if
            // building the final rows fails; dataSet itself is returned open to the caller.
            dataSet = ReportListHelper.localCommonSet(dataSet, sumDataSet, fieldMap, isSum);
        } finally {
            //释放资源
            if (sumDataSet != null) {
                sumDataSet.close();
            }
            if (baseDataSet != null) {
                baseDataSet.close();
            }
            if (detailDataSet != null) {
                detailDataSet.close();
            }
            if (settleInfoDataSet != null) {
                settleInfoDataSet.close();
            }
        }
        return dataSet;
    }

    //锁定状态和封存状态，特殊化查询处理
    private CharSequence getSettleInfos() {
        // Replaces lockstatus and storagestatus with the expressions built by apendSqlForLock and
        // apendSqlForStorage and passes every other field through unchanged.
        List<String> selects = Lists.newArrayListWithExpectedSize(settleInfos.size());
        String temp;
        for (String str : settleInfos) {
            switch (str) {
                case "lockstatus":
                    temp = apendSqlForLock(str);
                    break;
                case "storagestatus":
                    temp = apendSqlForStorage(str);
                    break;
                default:
                    temp = str;
            }
            selects.add(temp);
        }
        return String.join(",", selects);
    }

    /**
     * Left join, so base rows without a matching settlement record keep null settlement columns;
     * all four keys must match.
     */
    private DataSet joinSettleInfo(DataSet dataSet, DataSet settleInfoDataSet) {
        JoinDataSet joinDataSet = dataSet.join(settleInfoDataSet, JoinType.LEFT);
        joinDataSet.on("personid", "attperson").on("attfilevid", "attfile").on("perattperiodid", "attperiod").on("attperattperiodid", "perattperiod");
        //左连接结算信息，保留两侧全部字段
        List<String> leftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSet).split(",")));
        List<String> rightList = new ArrayList<>(Arrays.asList(getRowMetaStr(settleInfoDataSet).split(",")));
        joinDataSet.select(leftList.toArray(new String[0]), rightList.toArray(new String[0]));
        return joinDataSet.finish();
    }

    /**
     * Builds the one-row total for the whole query, not just this batch: it reads every base id
     * matching the base filters and sums the item columns over their detail rows.
     */
    private DataSet querySumDataSet(RowMeta rowMeta, ReportQueryParam queryParam) {
        // With no attendance items there is nothing to sum, so the total row is all nulls but
        // keeps the full row layout.
        if (attItemMap.size() == 0) {
            Object[] row = Arrays.stream(rowMeta.getFields()).map(field -> null).toArray();
            return Algo.create(this.getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
        }

        List<QFilter> baseQFilters = AttRecordService.attPeriodSumBaseQFilters(queryParam, extPlugin);
        Set<Long> baseIds = Sets.newHashSetWithExpectedSize(20);
        try (DataSet dataSet = ReportListHelper.getInstance().queryDataSet("wtctd_atttotalbase", "id",
                baseQFilters.toArray(new QFilter[0]), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                baseIds.add(row.getLong("id"));
            }
        }

        List<QFilter> detailQFilters = AttRecordService.attPeriodSumDetailQFilters(queryParam, extPlugin);
        // Item keys are turned back into attendance item ids with attIdDel so only detail rows of
        // displayed items are summed.
        Set<Long> itemIds = attItemMap.keySet().stream()
                .map(item -> Long.valueOf(AttReportService.attIdDel(item)))
                .collect(Collectors.toSet());
        detailQFilters.add(new QFilter("attitemid", "in", itemIds));
        String select = ReportListHelper.getInstance().sumAttItemSqlDB(attItemMap.keySet());
        try (DataSet dataSet = ReportListHelper.getInstance().queryDataSetSingleTable(
                "wtctd_atttotaldetail", select, detailQFilters.toArray(new QFilter[0]), baseIds)) {
            // One row shaped by rowMeta is built from the summed dataset and wrapped as a
            // single-row DataSet.
            Object[] row = ReportListHelper.getInstance().convertSumRow(rowMeta, dataSet);
            return Algo.create(this.getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
        }

    }


    /**
     * Pivots detail rows into one row per attmain: each item column holds valuelong only on rows
     * of its own item, and the group-by sums those values per attmain.
     */
    private DataSet queryAttItemDataSet(List<QFilter> filters) {

        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wtctd_atttotaldetail", this.attItemSelectStr(), filters.toArray(new QFilter[0]), null);
        GroupbyDataSet groupSet = dataSet.groupBy(this.getGroupDetailSelect());

        //汇总所有考勤项目
        for (String item : this.attItemMap.keySet()) {
            groupSet.sum(item);
        }
        return groupSet.finish();
    }

    @Override
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink, Map<String, Integer> typeMap) {
        // Settlement columns arrive as settleinfo.<field>; cutting up to the first dot makes
        // settleinfo.lockstatus into lockstatus to match the joined dataset. A name without a dot
        // stays unchanged, since indexOf gives -1 and substring(0) returns the whole string.
        if (fieldVal.startsWith("settleinfo")) {
            int index = fieldVal.indexOf('.');
            fieldVal = fieldVal.substring(index + 1);
        }
        return super.createRptColumn(caption, fieldVal, fieldType, isHyperlink, typeMap);
    }

    /**
     * Builds one case expression per item plus the group key, e.g. for item key k with id 1001:
     * case when attitemid = '1001' then valuelong  end as k ,attmain.
     */
    private String attItemSelectStr() {
        StringBuilder attItemStr = new StringBuilder();

        for (String item : this.attItemMap.keySet()) {
            attItemStr.append("case when ")
                    .append("attitemid").append(" = '")
                    .append(AttReportService.attIdDel(item)).append("'").append(" then ")
                    .append("valuelong").append("  end as ")
                    .append(item).append(" ,");
        }
        attItemStr.append(String.join(",", this.getGroupDetailSelect()));
        return attItemStr.toString();
    }

    /**
     * Gives the parent class the same extension plugin proxy used for the filters here.
     */
    @Override
    protected WTCPluginProxy<? extends AttRecordRptExtPlugin> getExtPlugin() {
        return extPlugin;
    }
}
