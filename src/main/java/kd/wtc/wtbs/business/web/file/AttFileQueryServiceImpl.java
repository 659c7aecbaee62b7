/*
 * Attendance file queries on wtp_attfilebase. One passes the current user's query-permitted orgs
 * to an F7 list as custom params. The other builds filters from an AttFileQueryParam, optionally
 * adds the org permission filter from HRAuthService, and returns the matching files with a fixed
 * column set.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * 考勤档案查询服务
 */
public class AttFileQueryServiceImpl {

    private static final String ATT_FILE = "wtp_attfilebase";

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 考勤档案 F7 的组织树权限：当前用户对该实体有查询权限的组织（hasAllOrgPerm 为 true 时不限）
     */
    public void setFileF7OrgPerm(ListShowParameter parameter, String entityNumber, String appId) {
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNumber);
        // Both params are set together; with all-org permission, hasPermOrgs is the empty list
        // that the permission service returns.
        parameter.setCustomParam("hasAllOrgPerm", result.hasAllOrgPerm());
        parameter.setCustomParam("hasPermOrgs", result.getHasPermOrgs());
    }

    /**
     * 按使用状态、是否当前版本、考勤状态、档案 boid 查询考勤档案；authCheck 为 true 时只取有权组织的档案
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>(5);
        // A null condition adds no filter, so a param with every field null applies no condition.
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (param.getBeCurrent() != null) {
            filters.add(new QFilter("iscurrentversion", "=", param.getBeCurrent()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("attstatus", "in", param.getAttStatus()));
        }
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        // Only TRUE triggers the check; null and false skip it. A null filter from HRAuthService
        // means all-org permission, so nothing is added.
        if (Boolean.TRUE.equals(param.getAuthCheck())) {
            QFilter permOrgs = HRAuthService.getInstance().getAllPermOrgs("wtte", ATT_FILE, "org");
            if (permOrgs != null) {
                filters.add(permOrgs);
            }
        }
        String select = "id,number,name,boid,personid,org,adminorg,affiliateadminorg,empgroup,usablestatus,attstatus,"
            + "iscurrentversion";
        // The result is a fixed-size view of the array, so add and remove throw.
        return Arrays.asList(new HRBaseServiceHelper(ATT_FILE).query(select, filters.toArray(new QFilter[0])));
    }
}
