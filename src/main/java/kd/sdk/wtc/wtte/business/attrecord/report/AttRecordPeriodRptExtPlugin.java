package kd.sdk.wtc.wtte.business.attrecord.report;

/**
 * 时段人员汇总表扩展插件
 */
public interface AttRecordPeriodRptExtPlugin extends AttRecordRptExtPlugin {
}
