/*
 * Builds F7 view filters for the attendance record reports. It asks HRCSMServiceImpl for the data
 * rule on a property of the record or total main entity, for the current user, under app wtte with
 * the query permission item.
 */
package kd.wtc.wtte.business.attrecord;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

/**
 * 考勤记录报表公共方法
 */
public class AttReportComUtil {

    /**
     * 明细项目报表 F7 的查看权限过滤（考勤记录主表上该属性的数据规则）；无限制时为 null
     */
    public static QFilter getAttRecordF7ViewAuthQFilter(String propKey) {
        return getViewAuthQFilter("wtdtd_attrecordbase", propKey);
    }

    /**
     * 汇总项目报表 F7 的查看权限过滤（考勤汇总主表上该属性的数据规则）；无限制时为 null
     */
    public static QFilter getAttRecordTotalF7ViewAuthQFilter(String propKey) {
        return getViewAuthQFilter("wtctd_atttotalbase", propKey);
    }

    private static QFilter getViewAuthQFilter(String entityNumber, String propKey) {
        // propKey serves as the property path, so its last segment is the filtered field.
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte",
            entityNumber, propKey, WTCBizDataPermissionServiceImpl.QUERY_PERM_ITEM, null);
    }
}
