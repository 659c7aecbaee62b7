package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * 考勤记录-明细项目报表扩展插件
 */
public interface AttRecordDailyItemRptExtPlugin extends AttRecordRptExtPlugin {
}
