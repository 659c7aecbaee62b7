/*
 * Extension hooks for the attendance record reports: they add filters for the main and detail
 * tables or replace their sort strings, and an empty list or empty string leaves the default in
 * place.
 */
package kd.sdk.wtc.wtte.business.attrecord.report;

import java.util.Collections;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * 考勤记录报表扩展插件：可追加主表、明细表的过滤条件，可替换排序。
 * 返回空列表或空字符串表示不干预。
 */
public interface AttRecordRptExtPlugin {

    /**
     * 追加到考勤记录主表的过滤条件
     */
    default List<QFilter> getBaseQFilters(ReportQueryParam queryParam) {
        return Collections.emptyList();
    }

    /**
     * 追加到考勤记录明细表的过滤条件
     */
    default List<QFilter> getDetailQFilters(ReportQueryParam queryParam) {
        return Collections.emptyList();
    }

    /**
     * 主表排序，如 "owndate desc"；返回空表示使用默认排序
     */
    default String getBaseSort(String defaultSort) {
        // The default ignores defaultSort and returns empty, which keeps that sort.
        return "";
    }

    /**
     * 明细排序；返回空表示使用默认排序
     */
    default String getDetailSort(String defaultSort) {
        return "";
    }
}
