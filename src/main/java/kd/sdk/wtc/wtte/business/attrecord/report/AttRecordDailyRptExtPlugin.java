package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * 考勤记录日明细表扩展插件
 */
public interface AttRecordDailyRptExtPlugin extends AttRecordRptExtPlugin {
}
