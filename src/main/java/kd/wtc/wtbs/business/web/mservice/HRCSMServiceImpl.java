/*
 * Turns org permission into a data rule for base data F7 lists. It collects the propPath values of
 * entity records in the permitted orgs and filters the F7 on those values.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

/**
 * 数据规则服务
 */
public class HRCSMServiceImpl {

    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 基础资料属性的数据规则：用户对应用、实体、权限项有权的组织内，实体数据上 propPath 的取值，
     * 作用于 F7 列表上 propPath 末段的字段（没有下级属性时为 id）。
     * 授权全部组织或未指定实体时为 null（无规则），没有授权时不匹配任何数据
     */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propPath,
        String permItemId, Map<String, Object> extParams) {
        if (entityNumber == null) {
            return null;
        }
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getPermOrgs(userId, appId, entityNumber, permItemId);
        // Null means no rule, as it does for a missing entity.
        if (result.hasAllOrgPerm()) {
            return null;
        }
        // The insertion-ordered set keeps first-seen order and drops repeats; nulls are left out.
        Set<Object> values = new LinkedHashSet<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), entityNumber, propPath,
            new QFilter[] {new QFilter("org", "in", result.getHasPermOrgs())}, null)) {
            while (dataSet.hasNext()) {
                Object value = dataSet.next().get(0);
                if (value != null) {
                    values.add(value);
                }
            }
        }
        // The last path segment names the target field, e.g. "attfile.boid" filters on "boid",
        // while a plain "adminorg" filters on "id".
        int dot = propPath.lastIndexOf('.');
        return new QFilter(dot < 0 ? "id" : propPath.substring(dot + 1), "in", values);
    }
}
