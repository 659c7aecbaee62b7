/*
 * Builds the query filters for the attendance record reports and handles their columns and
 * drill-down pages. Base filters target the record header and detail filters the item rows; each
 * starts from fixed conditions, adds the user's selections and ranges, and then appends what every
 * extension plugin returns, so plugin conditions come after the built-in ones. A link click opens
 * a page straight from the clicked row. An operation button instead needs cacheCurrentData to
 * store the row's ids in the page cache first, so genShowPageByOpareteColumn can read them back
 * afterwards. Both paths end in showPage, which checks that the detail record still exists before
 * opening anything.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * 考勤记录报表服务：过滤条件到考勤记录字段的映射（日明细、时段汇总、明细项目、汇总项目报表共用）
 */
public class AttRecordService {

    /**
     * 多选过滤字段 -> 考勤记录主表字段，按 id in 过滤
     */
    private static final Map<String, String> BASE_FIELD_MAP = new LinkedHashMap<>(8);

    static {
        // Each entry turns one non-empty multi-select filter into an id-in condition; insertion
        // order fixes the order in which getBaseFilter adds these conditions.
        BASE_FIELD_MAP.put("con_attperson", "attfilevid");
        BASE_FIELD_MAP.put("con_adminorg", "attfilevid.adminorg");
        BASE_FIELD_MAP.put("con_affiliateadminorg", "attfilevid.affiliateadminorg");
        BASE_FIELD_MAP.put("con_empgroup", "attfilevid.empgroup");
        // The record filter matches the header's own id rather than a field reached through the
        // file version.
        BASE_FIELD_MAP.put("con_attmain", "id");
    }

    /**
     * 汇总历史参数：是否保存汇总历史（保存时明细项目报表显示“查看历史”），默认否
     */
    private static final String SAVE_SUM_HIS_PARAM = "kd.wtc.wtte.attreport.saveSumHis";

    /**
     * 报表的辅助列：行上带着（链接、格式化要用），但不显示
     */
    private static final Set<String> HELPER_COLUMNS = new HashSet<>(Arrays.asList("id", "attitemid", "dataaccuracy"));

    /**
     * 页面缓存中当前行的键：值为行上的 id 字段，如 id=1,attitemid=2
     */
    private static final String CURRENT_ROW_CACHE_KEY = "attRecordCurrentRow";

    /**
     * 链接列、操作按钮 -> 打开的页面
     */
    private static final Map<String, String> SHOW_PAGE_MAP = new LinkedHashMap<>(4);

    static {
        // The keys serve both as link column field names and as operation item keys, so both click
        // paths resolve the page through this one map in showPage.
        SHOW_PAGE_MAP.put("showcalculate", "wtte_viewcalsteps");
        SHOW_PAGE_MAP.put("showhistory", "wtte_attrecordhis");
        SHOW_PAGE_MAP.put("showdetails", "wtte_attrecordsumdetail");
        SHOW_PAGE_MAP.put("showsumhistory", "wtte_attrecordsumhis");
    }

    private AttRecordService() {
    }

    /**
     * Day records query the header entity wtdtd_attrecordbase, with the owndate range instead of
     * period overlap.
     */
    public static List<QFilter> attDayRecordBaseQFilters(ReportQueryParam queryParam,
        WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin) {
        return getBaseFilter(false, queryParam, "wtdtd_attrecordbase", extPlugin);
    }

    /**
     * Returns only the fixed part: the owndate range plus plugin detail conditions, with no item
     * or value conditions.
     */
    public static List<QFilter> attDayRecordDetailQFilters(ReportQueryParam queryParam,
        WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin) {
        return getFixedDetailFilter(false, queryParam, extPlugin);
    }

    /**
     * Period totals query the header entity wtctd_atttotalbase and filter by period and period
     * overlap.
     */
    public static List<QFilter> attPeriodSumBaseQFilters(ReportQueryParam queryParam,
        WTCPluginProxy<AttRecordPeriodRptExtPlugin> extPlugin) {
        return getBaseFilter(true, queryParam, "wtctd_atttotalbase", extPlugin);
    }

    public static List<QFilter> attPeriodSumDetailQFilters(ReportQueryParam queryParam,
        WTCPluginProxy<AttRecordPeriodRptExtPlugin> extPlugin) {
        return getFixedDetailFilter(true, queryParam, extPlugin);
    }

    /**
     * 考勤记录主表过滤条件：组织、人员、行政组织、挂靠行政组织、用工关系、考勤记录、期间和日期，以及扩展插件追加的条件
     *
     * @param isSum 是否汇总（时段）记录
     * @param baseEntity 主表实体编码
     */
    public static List<QFilter> getBaseFilter(boolean isSum, ReportQueryParam queryParam, String baseEntity,
        WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        FilterInfo filter = queryParam.getFilter();
        // getOrgFilter returns a new mutable list, which is what lets the later steps add to it.
        List<QFilter> qFilters = getOrgFilter(filter);
        for (Map.Entry<String, String> entry : BASE_FIELD_MAP.entrySet()) {
            // A missing or empty selection adds no condition for that field.
            DynamicObjectCollection values = filter.getDynamicObjectCollection(entry.getKey());
            if (WTCCollections.isNotEmpty(values)) {
                qFilters.add(new QFilter(entry.getValue(), "in", getIds(values)));
            }
        }
        if (isSum) {
            // 汇总记录按考勤期间，以及与日期范围有交集的人员期间过滤
            DynamicObject period = filter.getDynamicObject("con_attperiod");
            if (period != null) {
                qFilters.add(new QFilter("perattperiodid", "=", period.getLong("id")));
            }
            // The two conditions form an overlap test: with a begin of day 10 and an end of day
            // 20, a person period from day 1 to day 15 passes because 15 >= 10 and 1 <= 20, while
            // one ending on day 9 fails the first test.
            if (filter.getDate("con_begindate") != null) {
                qFilters.add(new QFilter("perperiodenddate", ">=", filter.getDate("con_begindate")));
            }
            if (filter.getDate("con_enddate") != null) {
                qFilters.add(new QFilter("perperiodbegindate", "<=", filter.getDate("con_enddate")));
            }
        } else {
            // Day records instead use the owndate range clipped to the chosen period.
            qFilters.addAll(getOwnDateFilter(filter));
        }
        // Plugin conditions are appended last, in the order the proxy returns the plugins.
        for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
            qFilters.addAll(plugin.getBaseQFilters(queryParam));
        }
        return qFilters;
    }

    /**
     * 考勤记录明细表过滤条件：固定条件（日明细为归属日期范围的两个条件，汇总为组织一个条件），
     * 加上所选考勤项目、数据值范围和扩展插件追加的条件
     */
    public static List<QFilter> getDetailFilter(boolean isSum, ReportQueryParam queryParam,
        WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        FilterInfo filter = queryParam.getFilter();
        // The item and value conditions are appended after the fixed and plugin conditions.
        List<QFilter> qFilters = getFixedDetailFilter(isSum, queryParam, extPlugin);
        DynamicObjectCollection attItems = filter.getDynamicObjectCollection("con_attitem");
        if (WTCCollections.isNotEmpty(attItems)) {
            qFilters.add(new QFilter("attitemid", "in", getIds(attItems)));
        }
        // 数据值为 3（范围）时按最小值、最大值过滤
        if ("3".equals(filter.getString("con_value"))) {
            // Either bound may be empty and is then skipped; with a minimum of 2 and a maximum of
            // 8, only rows whose valuelong lies between 2 and 8 inclusive are kept. A bound that
            // BigDecimal cannot parse throws NumberFormatException.
            String minValue = filter.getString("con_minvalue");
            String maxValue = filter.getString("con_maxvalue");
            if (WTCStringUtils.isNotEmpty(minValue)) {
                qFilters.add(new QFilter("valuelong", ">=", new BigDecimal(minValue)));
            }
            if (WTCStringUtils.isNotEmpty(maxValue)) {
                qFilters.add(new QFilter("valuelong", "<=", new BigDecimal(maxValue)));
            }
        }
        return qFilters;
    }

    private static List<QFilter> getFixedDetailFilter(boolean isSum, ReportQueryParam queryParam,
        WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin) {
        FilterInfo filter = queryParam.getFilter();
        // Sum details get at most one condition (the org), while day details get at most two (the
        // owndate bounds).
        List<QFilter> qFilters = isSum ? getOrgFilter(filter) : getOwnDateFilter(filter);
        for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
            qFilters.addAll(plugin.getDetailQFilters(queryParam));
        }
        return qFilters;
    }

    private static List<QFilter> getOrgFilter(FilterInfo filter) {
        List<QFilter> qFilters = new ArrayList<>(16);
        DynamicObject org = filter.getDynamicObject("con_org");
        if (org != null) {
            // An org condition is added only when an org is chosen, and it compares by id.
            qFilters.add(new QFilter("org", "=", org.getLong("id")));
        }
        return qFilters;
    }

    /**
     * 归属日期范围：所选日期与考勤期间的交集
     */
    private static List<QFilter> getOwnDateFilter(FilterInfo filter) {
        Date begin = filter.getDate("con_begindate");
        Date end = filter.getDate("con_enddate");
        DynamicObject period = filter.getDynamicObject("con_attperiod");
        if (period != null) {
            Date periodBegin = period.getDate("begindate");
            Date periodEnd = period.getDate("enddate");
            // The selected begin is replaced by the period begin when no begin is chosen or the
            // period starts later, and the end works the same way in the other direction. For
            // example, a begin of day 10, no end, and a period from day 1 to day 31 give day 10 to
            // day 31.
            begin = begin == null || (periodBegin != null && periodBegin.after(begin)) ? periodBegin : begin;
            end = end == null || (periodEnd != null && periodEnd.before(end)) ? periodEnd : end;
        }
        List<QFilter> qFilters = new ArrayList<>(2);
        // A bound that is still null after the merge adds no condition, so with neither dates nor
        // a period the list is empty.
        if (begin != null) {
            qFilters.add(new QFilter("owndate", ">=", begin));
        }
        if (end != null) {
            qFilters.add(new QFilter("owndate", "<=", end));
        }
        return qFilters;
    }

    private static List<Long> getIds(DynamicObjectCollection values) {
        // Reads the id of each selected object and keeps the selection order.
        return values.stream().map(value -> value.getLong("id")).collect(Collectors.toList());
    }

    /**
     * field 在数据集中的名称（忽略大小写，也认 field.id）；找不到时返回 field
     */
    public static String getAliasStr(Set<String> fieldNames, String field) {
        // Returns the first match in the set's iteration order; for example, with the names
        // {"ATTITEMID.id"} and the field "attitemid" it returns "ATTITEMID.id".
        for (String name : fieldNames) {
            if (name.equalsIgnoreCase(field) || name.equalsIgnoreCase(field + ".id")) {
                return name;
            }
        }
        return field;
    }

    /**
     * 是否保存汇总历史
     *
     * @param paramField 应用参数上该复选框的标识；这里参数取自 kd.wtc.wtte.attreport.saveSumHis
     */
    public static boolean isSaveSumHis(String paramField) {
        // The parameter defaults to false, and Boolean.TRUE.equals also turns a null result into
        // false.
        return Boolean.TRUE.equals(WTCAppContextHelper.getWTCParams().getBoolean(SAVE_SUM_HIS_PARAM, Boolean.FALSE));
    }

    /**
     * DataSet.addField 用的文字常量：加上单引号，已带引号的原样返回
     */
    public static String addQuotes(String text) {
        // A null text becomes empty, which is returned as ''.
        String value = text == null ? "" : text;
        // For example, "'abc'" is returned unchanged, while a lone "'" is only one character long
        // and so gets quoted.
        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
            return value;
        }
        // Inner quotes are doubled, so it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * 明细项目报表的操作列：核算步骤，保存汇总历史时再加查看历史
     */
    public static void operationColumn(AbstractReportColumn column) {
        // The column must be a ReportOperationColumn, otherwise the cast throws
        // ClassCastException.
        ReportOperationColumn operationColumn = (ReportOperationColumn) column;
        operationColumn.addOperationItem("showcalculate", new LocaleString(
            ResManager.loadKDString("核算步骤", "AttRecordService_2", "wtc-wtte-business")));
        // The history button depends on the app parameter, which is read each time the column is
        // built.
        if (isSaveSumHis("checkboxfield")) {
            operationColumn.addOperationItem("showhistory", new LocaleString(
                ResManager.loadKDString("查看历史", "AttRecordService_3", "wtc-wtte-business")));
        }
    }

    /**
     * 汇总项目报表的操作列：明细项目、查看历史
     */
    public static void sumOperationColumn(AbstractReportColumn column) {
        ReportOperationColumn operationColumn = (ReportOperationColumn) column;
        operationColumn.addOperationItem("showdetails", new LocaleString(
            ResManager.loadKDString("明细项目", "AttRecordService_4", "wtc-wtte-business")));
        operationColumn.addOperationItem("showsumhistory", new LocaleString(
            ResManager.loadKDString("查看历史", "AttRecordService_3", "wtc-wtte-business")));
    }

    /**
     * 冻结最前面的人员列（工号、姓名）；隐藏辅助列，有格式化的数据值（valuestring）时也隐藏 valuelong
     *
     * @param index column 在 columns 中的位置
     */
    public static void setColumnFreezeAndHide(ReportColumn column, List<AbstractReportColumn> columns, int index) {
        // A column is frozen only if it and every column before it has a key starting with
        // personid.; for example, with personid.number, personid.name and owndate, indexes 0 and 1
        // freeze, and nothing after owndate can. The index must be less than the size of columns.
        column.setFreeze(columns.subList(0, index + 1).stream()
            .allMatch(col -> col.getFieldKey().toLowerCase().startsWith("personid.")));
        String key = column.getFieldKey().toLowerCase();
        // Keys are compared in lower case, and valuelong is hidden only when a valuestring column
        // is present.
        if (HELPER_COLUMNS.contains(key) || ("valuelong".equals(key)
            && columns.stream().anyMatch(col -> "valuestring".equalsIgnoreCase(col.getFieldKey())))) {
            column.setHide(true);
        }
    }

    /**
     * 扩展插件给出的主表排序：第一个非空的，没有时为空
     */
    public static String getExtBaseSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defaultSort) {
        return getExtSort(extPlugin, plugin -> plugin.getBaseSort(defaultSort));
    }

    /**
     * 扩展插件给出的明细排序：第一个非空的，没有时为空
     */
    public static String getExtDetailSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin, String defaultSort) {
        return getExtSort(extPlugin, plugin -> plugin.getDetailSort(defaultSort));
    }

    private static String getExtSort(WTCPluginProxy<? extends AttRecordRptExtPlugin> extPlugin,
        Function<AttRecordRptExtPlugin, String> sort) {
        // Plugins are asked in proxy order, and the result is an empty string when none returns a
        // sort; defaultSort is used only by what a plugin does with it.
        return extPlugin.getPlugins().stream().map(sort).filter(WTCStringUtils::isNotEmpty).findFirst().orElse("");
    }

    /**
     * 缓存点击的行：行上的 id 字段（id 及以 id 结尾的数值字段）
     */
    public static void cacheCurrentData(ReportView view, DynamicObject row) {
        // Stores the ids as text such as id=1,attitemid=2 and replaces whatever row was cached
        // before.
        new PageCache(view.getPageId()).put(CURRENT_ROW_CACHE_KEY, getRowIds(row).entrySet().stream()
            .map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining(",")));
    }

    /**
     * 点击链接列：为该行打开列对应的页面
     *
     * @param plugin 报表表单插件
     * @param detailHelper 考勤记录明细实体，为 null 时不打开页面
     */
    public static void genShowPageByLinkClick(AbstractReportFormPlugin plugin, HyperLinkClickEvent event,
        HRBaseServiceHelper detailHelper, ReportView view) {
        // Takes the ids directly from the clicked row, so nothing needs to be cached first.
        showPage(event.getFieldName(), getRowIds(event.getRowData()), detailHelper, view);
    }

    /**
     * 操作成功后：为缓存的行打开操作对应的页面
     */
    public static void genShowPageByOpareteColumn(String operateKey, ReportView view,
        HRBaseServiceHelper detailHelper) {
        String cached = new PageCache(view.getPageId()).get(CURRENT_ROW_CACHE_KEY);
        Map<String, Long> ids = new LinkedHashMap<>(8);
        // With no cached row the map stays empty, and showPage then shows the select-a-row tip.
        for (String pair : WTCStringUtils.isEmpty(cached) ? new String[0] : cached.split(",")) {
            // Each pair is split at its first '='; the keys are the lower-cased names stored by
            // cacheCurrentData.
            ids.put(pair.substring(0, pair.indexOf('=')), Long.valueOf(pair.substring(pair.indexOf('=') + 1)));
        }
        showPage(operateKey, ids, detailHelper, view);
    }

    private static Map<String, Long> getRowIds(DynamicObject row) {
        Map<String, Long> ids = new LinkedHashMap<>(8);
        for (String name : row == null ? new HashSet<String>() : row.getProperties()) {
            // Names are lower-cased so that the key "id" matches in any case; any numeric property
            // ending in id is kept (for example attfilevid), and non-numeric values are skipped.
            if (name.toLowerCase().endsWith("id") && row.get(name) instanceof Number) {
                ids.put(name.toLowerCase(), row.getLong(name));
            }
        }
        return ids;
    }

    /**
     * 打开页面，参数为行的 id 与其明细记录 id（detailid）；明细已不存在时提示刷新
     */
    private static void showPage(String key, Map<String, Long> ids, HRBaseServiceHelper detailHelper,
        ReportView view) {
        String formId = SHOW_PAGE_MAP.get(key);
        // An unknown key or a missing helper returns silently, without a tip.
        if (formId == null || detailHelper == null) {
            return;
        }
        if (!ids.containsKey("id")) {
            view.showTipNotification(ResManager.loadKDString("请先选择一行数据。", "AttRecordService_0",
                "wtc-wtte-business"));
            return;
        }
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(view.getQueryParam());
        // The hosting report form decides whether the period-total or the day-detail route is
        // mapped to the archive.
        String route = "wtte_recordsumreport".equals(view.getFormShowParameter().getFormId()) ? "wtc.wtctd" : "wtc.wtdtd";
        // If the row has no attitemid, the second condition compares with null.
        QFilter filter = new QFilter("attmain", "=", ids.get("id")).and(new QFilter("attitemid", "=", ids.get("attitemid")));
        // A null resource in try-with-resources is skipped, so without an archive key the query
        // runs on the default route; the route mapping is closed together with the query.
        try (ArchiveRoute ignored = WTCStringUtils.isEmpty(archiveKey) ? null : ArchiveRoute.mapRoute(route, archiveKey);
             DataSet details = detailHelper.queryDataSet(AttRecordService.class.getName(), "id", new QFilter[] {filter}, null)) {
            // An empty result means the row has changed since the report was loaded; otherwise
            // only the first detail id is passed on.
            if (!details.hasNext()) {
                view.showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "AttRecordService_1",
                    "wtc-wtte-business"));
                return;
            }
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setStatus(OperationStatus.VIEW);
            // The opened form receives every id from the row, plus detailid and, when one is set,
            // archivekey.
            parameter.setCustomParams(new LinkedHashMap<>(ids));
            parameter.setCustomParam("detailid", details.next().getLong("id"));
            if (WTCStringUtils.isNotEmpty(archiveKey)) {
                parameter.setCustomParam("archivekey", archiveKey);
            }
            FormConfig config = FormMetadataCache.getFormConfig(formId);
            // The caption stays null when the form has no config.
            parameter.setCaption(config == null ? null : config.getCaption().getLocaleValue());
            view.showForm(parameter);
        }
    }
}
