package kd.wtc.wtte.common.utils;

import kd.bos.entity.report.ReportQueryParam;

/**
 * 考勤记录报表过滤面板工具
 */
public class AttRecordFilterGridUtils {

    /**
     * 过滤面板上的归档下拉字段
     */
    public static final String ARCHIVE_FIELD = "con_attarchive";

    private AttRecordFilterGridUtils() {
    }

    /**
     * 过滤条件中选择的归档标识；未选择时为空，按默认路由查询
     */
    public static String getAttArchiveKey(ReportQueryParam queryParam) {
        return queryParam.getFilter().getString(ARCHIVE_FIELD);
    }
}
