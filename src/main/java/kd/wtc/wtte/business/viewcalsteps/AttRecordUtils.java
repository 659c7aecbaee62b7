/*
 * Validates the report filter panel: each check shows a tip on the view and either returns false
 * or clears the value just entered, rather than throwing.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormModel;
import kd.bos.report.ReportView;

/**
 * 考勤记录报表过滤面板校验工具
 */
public class AttRecordUtils {

    /**
     * 至少选择一个考勤组织，否则提示并返回 false
     */
    public static boolean checkOrg(DynamicObjectCollection orgs, ReportView view) {
        // Only the first element is checked, and a null or empty collection shows the tip.
        return checkOrg(orgs == null || orgs.isEmpty() ? null : orgs.get(0), view);
    }

    /**
     * 必须选择考勤组织，否则提示并返回 false
     */
    public static boolean checkOrg(DynamicObject org, ReportView view) {
        if (org == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择考勤组织。", "AttRecordUtils_0", "wtc-wtte-business"));
            return false;
        }
        return true;
    }

    /**
     * 清空字段的值
     */
    public static void clearViewKey(Set<String> keys, FormModel model) {
        for (String key : keys) {
            // Sets each listed field to null, one at a time.
            model.setValue(key, null);
        }
    }

    /**
     * 结束日期早于开始日期时提示，并清空刚修改的日期
     */
    public static void checkQwndate(String beginKey, String endKey, ReportView view, String changedKey) {
        Date begin = (Date) view.getModel().getValue(beginKey);
        Date end = (Date) view.getModel().getValue(endKey);
        // Equal dates pass because before is strict; the caller picks which field to clear through
        // changedKey, so it can be either the begin or the end.
        if (begin != null && end != null && end.before(begin)) {
            view.showTipNotification(ResManager.loadKDString("结束日期不能早于开始日期。", "AttRecordUtils_1", "wtc-wtte-business"));
            view.getModel().setValue(changedKey, null);
        }
    }
}
