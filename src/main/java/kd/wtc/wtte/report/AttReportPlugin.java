/*
 * Shared base for the day detail and period person total list reports. initQfilter has to run
 * before a query and before getColumns, since it rebuilds the chosen items, the header select
 * fields and the settle fields from the filter, and getColumns turns the items and settle fields
 * into dynamic columns. The sort comes from the extension plugins that the subclass supplies
 * through getExtPlugin, and addSortSelect adds the sort fields to the select list. Lock and
 * storage states are turned into display text by case expressions in the query.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.ReportOperationColumn;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤记录列表报表（日明细、时段人员汇总）的公共部分：所选考勤项目和结算信息、主表查询字段、排序和动态列
 */
public abstract class AttReportPlugin extends AbstractReportListDataPlugin {

    /**
     * 考勤项目列标识的前缀，列标识为 attitem_<考勤项目id>（AttReportService.attIdDel 取回 id）
     */
    private static final String ATT_ITEM_PREFIX = "attitem_";

    /**
     * 两个报表都读取的主表字段
     */
    private static final List<String> BASE_COLUMNS = Arrays.asList("id", "org", "personid", "personid.number",
        "personid.name", "attfilevid");

    /**
     * 日明细表另外读取的主表字段
     */
    private static final List<String> DAY_COLUMNS = Collections.singletonList("owndate");

    /**
     * 时段人员汇总表另外读取的主表字段（结算信息按人员、档案、期间、人员期间关联）
     */
    private static final List<String> PERIOD_COLUMNS = Arrays.asList("perattperiodid", "attperattperiodid",
        "perperiodbegindate", "perperiodenddate");

    /**
     * 可选的结算信息字段 -> 列名
     */
    private static final Map<String, String> SETTLE_FIELDS = new LinkedHashMap<>(8);

    static {
        // The keys are the only settle field names that initQfilter and getColumns accept, and the
        // values become the column captions.
        SETTLE_FIELDS.put("lockstatus", ResManager.loadKDString("锁定状态", "AttReportPlugin_0", "wtc-wtte-report"));
        SETTLE_FIELDS.put("lockdate", ResManager.loadKDString("锁定时间", "AttReportPlugin_1", "wtc-wtte-report"));
        SETTLE_FIELDS.put("storagestatus", ResManager.loadKDString("封存状态", "AttReportPlugin_2", "wtc-wtte-report"));
        SETTLE_FIELDS.put("storagedate", ResManager.loadKDString("封存时间", "AttReportPlugin_3", "wtc-wtte-report"));
        SETTLE_FIELDS.put("frozendate", ResManager.loadKDString("冻结时间", "AttReportPlugin_4", "wtc-wtte-report"));
    }

    /**
     * 所选考勤项目：列标识 -> 考勤项目名称，按选择顺序
     */
    protected Map<String, String> attItemMap = new LinkedHashMap<>(16);

    /**
     * 主表查询字段
     */
    protected Set<String> selectCol = new LinkedHashSet<>(16);

    /**
     * 所选结算信息字段
     */
    protected Set<String> settleInfos = new LinkedHashSet<>(8);

    /**
     * 按过滤条件重新填充所选考勤项目（con_attitem）、主表查询字段和所选结算信息字段（con_settleinfo，逗号分隔）
     */
    protected void initQfilter(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        // Each collection is cleared before it is refilled, so a later query does not keep choices
        // from an earlier one.
        attItemMap.clear();
        DynamicObjectCollection attItems = filter.getDynamicObjectCollection("con_attitem");
        if (attItems != null) {
            for (DynamicObject attItem : attItems) {
                // For example, an item with id 1001 gets the column key attitem_1001, and its name
                // becomes the caption.
                attItemMap.put(ATT_ITEM_PREFIX + attItem.getLong("id"), attItem.getString("name"));
            }
        }

        selectCol.clear();
        selectCol.addAll(BASE_COLUMNS);
        // The subclass type decides which extra header fields are read.
        selectCol.addAll(this instanceof AttPeriodTotalReport ? PERIOD_COLUMNS : DAY_COLUMNS);

        settleInfos.clear();
        String settleInfo = filter.getString("con_settleinfo");
        if (WTCStringUtils.isNotEmpty(settleInfo)) {
            // For example, "lockstatus, lockdate,foo" keeps lockstatus and lockdate after trimming
            // and drops foo.
            for (String field : settleInfo.split(",")) {
                // 字段名会进入查询语句，只接受已知的结算信息字段
                if (SETTLE_FIELDS.containsKey(field.trim())) {
                    settleInfos.add(field.trim());
                }
            }
        }
    }

    /**
     * 扩展插件给出的排序（第一个非空的），没有时为 defaultSort
     */
    protected String getSort(String defaultSort) {
        // Unlike AttRecordService.getExtBaseSort, this falls back to defaultSort when no plugin
        // returns a sort.
        for (AttRecordRptExtPlugin plugin : getExtPlugin().getPlugins()) {
            String sort = plugin.getBaseSort(defaultSort);
            if (WTCStringUtils.isNotEmpty(sort)) {
                return sort;
            }
        }
        return defaultSort;
    }

    /**
     * 把扩展插件排序中的字段加入主表查询字段，以便查询后按其排序
     */
    protected void addSortSelect() {
        // For example, "personid.number asc, owndate desc" adds personid.number and owndate; with
        // no plugin sort the single empty term is skipped.
        for (String term : getSort("").split(",")) {
            String field = term.trim().split("\\s+")[0];
            if (!field.isEmpty()) {
                selectCol.add(field);
            }
        }
    }

    /**
     * 数据集的字段名，逗号分隔
     */
    protected String getRowMetaStr(DataSet dataSet) {
        // For example, a data set with the fields id and org gives "id,org".
        return Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getName).collect(Collectors.joining(","));
    }

    /**
     * 锁定状态显示为文字的查询表达式
     */
    protected String apendSqlForLock(String field) {
        return statusSql(field, ResManager.loadKDString("已锁定", "AttReportPlugin_5", "wtc-wtte-report"),
            ResManager.loadKDString("未锁定", "AttReportPlugin_6", "wtc-wtte-report"));
    }

    /**
     * 封存状态显示为文字的查询表达式
     */
    protected String apendSqlForStorage(String field) {
        return statusSql(field, ResManager.loadKDString("已封存", "AttReportPlugin_7", "wtc-wtte-report"),
            ResManager.loadKDString("未封存", "AttReportPlugin_8", "wtc-wtte-report"));
    }

    /**
     * 状态 '1' 显示 yesText，其余显示 noText；字段名为已知的结算信息字段，文字为固定文字
     */
    private String statusSql(String field, String yesText, String noText) {
        // For lockstatus this gives: case when lockstatus = '1' then '<yes text>' else '<no text>'
        // end as lockstatus, so the column keeps its field name.
        return "case when " + field + " = '1' then '" + yesText + "' else '" + noText + "' end as " + field;
    }

    /**
     * 报表列
     *
     * @param typeMap 按字段标识的显示设置；这里的列不需要
     */
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink,
        Map<String, Integer> typeMap) {
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldVal);
        column.setFieldType(fieldType);
        column.setHyperlink(isHyperlink);
        return column;
    }

    /**
     * 在第一个链接列（或操作列）之前，加入每个所选考勤项目一列和每个所选结算信息字段一列（settleinfo.<字段>）
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        Map<String, Integer> typeMap = Collections.emptyMap();
        // Item columns come first, in selection order, followed by settle columns in the order of
        // con_settleinfo.
        List<AbstractReportColumn> added = new ArrayList<>(attItemMap.size() + settleInfos.size());
        for (Map.Entry<String, String> attItem : attItemMap.entrySet()) {
            added.add(createRptColumn(new LocaleString(attItem.getValue()), attItem.getKey(), "decimal", false,
                typeMap));
        }
        for (String field : settleInfos) {
            // settleInfos 在查询时还加入了关联用的字段，它们不显示
            if (SETTLE_FIELDS.containsKey(field)) {
                added.add(createRptColumn(new LocaleString(SETTLE_FIELDS.get(field)), "settleinfo." + field, "text",
                    false, typeMap));
            }
        }
        List<AbstractReportColumn> result = new ArrayList<>(columns);
        // For example, with [personid.number, personid.name, operation] and two chosen items, the
        // items land at index 2, just before the operation column; when there is no link or
        // operation column they are appended at the end.
        result.addAll(firstLinkColumn(columns), added);
        return result;
    }

    private static int firstLinkColumn(List<AbstractReportColumn> columns) {
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            // Either an operation column or a hyperlink report column marks the insertion point.
            if (column instanceof ReportOperationColumn
                || column instanceof ReportColumn && ((ReportColumn) column).isHyperlink()) {
                return i;
            }
        }
        return columns.size();
    }

    /**
     * 报表的扩展插件
     */
    protected abstract WTCPluginProxy<? extends AttRecordRptExtPlugin> getExtPlugin();
}
