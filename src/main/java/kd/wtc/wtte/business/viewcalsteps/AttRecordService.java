package kd.wtc.wtte.business.viewcalsteps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤记录报表服务：过滤条件到考勤记录字段的映射（日明细、时段汇总、明细项目、汇总项目报表共用）
 */
public class AttRecordService {

    /**
     * 多选过滤字段 -> 考勤记录主表字段，按 id in 过滤
     */
    private static final Map<String, String> BASE_FIELD_MAP = new LinkedHashMap<>(8);

    static {
        BASE_FIELD_MAP.put("con_attperson", "attfilevid");
        BASE_FIELD_MAP.put("con_adminorg", "attfilevid.adminorg");
        BASE_FIELD_MAP.put("con_affiliateadminorg", "attfilevid.affiliateadminorg");
        BASE_FIELD_MAP.put("con_empgroup", "attfilevid.empgroup");
        BASE_FIELD_MAP.put("con_attmain", "id");
    }

    private AttRecordService() {
    }

    public static List<QFilter> attDayRecordBaseQFilters(ReportQueryParam queryParam,
        WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin) {
        return getBaseFilter(false, queryParam, "wtdtd_attrecordbase", extPlugin);
    }

    public static List<QFilter> attDayRecordDetailQFilters(ReportQueryParam queryParam,
        WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin) {
        return getFixedDetailFilter(false, queryParam, extPlugin);
    }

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
        List<QFilter> qFilters = new ArrayList<>(16);
        DynamicObject org = filter.getDynamicObject("con_org");
        if (org != null) {
            qFilters.add(new QFilter("org", "=", org.getLong("id")));
        }
        for (Map.Entry<String, String> entry : BASE_FIELD_MAP.entrySet()) {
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
            if (filter.getDate("con_begindate") != null) {
                qFilters.add(new QFilter("perperiodenddate", ">=", filter.getDate("con_begindate")));
            }
            if (filter.getDate("con_enddate") != null) {
                qFilters.add(new QFilter("perperiodbegindate", "<=", filter.getDate("con_enddate")));
            }
        } else {
            qFilters.addAll(getOwnDateFilter(filter));
        }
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
        List<QFilter> qFilters = getFixedDetailFilter(isSum, queryParam, extPlugin);
        DynamicObjectCollection attItems = filter.getDynamicObjectCollection("con_attitem");
        if (WTCCollections.isNotEmpty(attItems)) {
            qFilters.add(new QFilter("attitemid", "in", getIds(attItems)));
        }
        // 数据值为 3（范围）时按最小值、最大值过滤
        if ("3".equals(filter.getString("con_value"))) {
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
        List<QFilter> qFilters = new ArrayList<>(8);
        if (isSum) {
            DynamicObject org = filter.getDynamicObject("con_org");
            if (org != null) {
                qFilters.add(new QFilter("org", "=", org.getLong("id")));
            }
        } else {
            qFilters.addAll(getOwnDateFilter(filter));
        }
        for (AttRecordRptExtPlugin plugin : extPlugin.getPlugins()) {
            qFilters.addAll(plugin.getDetailQFilters(queryParam));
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
            begin = begin == null || (periodBegin != null && periodBegin.after(begin)) ? periodBegin : begin;
            end = end == null || (periodEnd != null && periodEnd.before(end)) ? periodEnd : end;
        }
        List<QFilter> qFilters = new ArrayList<>(2);
        if (begin != null) {
            qFilters.add(new QFilter("owndate", ">=", begin));
        }
        if (end != null) {
            qFilters.add(new QFilter("owndate", "<=", end));
        }
        return qFilters;
    }

    private static List<Long> getIds(DynamicObjectCollection values) {
        return values.stream().map(value -> value.getLong("id")).collect(Collectors.toList());
    }
}
