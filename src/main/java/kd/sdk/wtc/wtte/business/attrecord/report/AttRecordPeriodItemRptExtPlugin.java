package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * 考勤记录-汇总项目报表扩展插件
 */
public interface AttRecordPeriodItemRptExtPlugin extends AttRecordRptExtPlugin {
}
