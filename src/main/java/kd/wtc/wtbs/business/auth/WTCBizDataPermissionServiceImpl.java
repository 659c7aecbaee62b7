/*
 * Reads the platform grant table for one user, app, entity and permission item, and folds the
 * granted org ids into a HasPermOrgResult. The instance method fixes the user to the current
 * request and the item to QUERY_PERM_ITEM.
 */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务数据权限：当前用户在某应用、某实体上被授权的组织（取自平台授权表 perm_grant，组织 0 表示全部组织）
 */
public class WTCBizDataPermissionServiceImpl {

    /** 查询权限项 */
    public static final String QUERY_PERM_ITEM = "47150e89000000ac";

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户有查询权限的组织
     */
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return getPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, QUERY_PERM_ITEM);
    }

    /**
     * 用户在应用、实体、权限项上被授权的组织；没有授权时为空列表
     */
    public static HasPermOrgResult getPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        QFilter grant = new QFilter("userid", "=", userId).and(new QFilter("appid", "=", appId))
            .and(new QFilter("entitynum", "=", entityNumber)).and(new QFilter("permitemid", "=", permItemId));
        List<Long> orgIds = new ArrayList<>();
        // Ordering by orgid keeps the returned ids ascending.
        try (DataSet grants = QueryServiceHelper.queryDataSet(WTCBizDataPermissionServiceImpl.class.getName(),
            "perm_grant", "orgid", new QFilter[] {grant}, "orgid")) {
            while (grants.hasNext()) {
                Long orgId = grants.next().getLong("orgid");
                // A single org 0 row is enough for all-org permission; returning inside the try
                // still closes the data set.
                if (orgId != null && orgId == 0L) {
                    return new HasPermOrgResult(true, new ArrayList<>());
                }
                // Null org ids are skipped and repeats dropped, so grants 5, 5, 7 give [5, 7].
                if (orgId != null && !orgIds.contains(orgId)) {
                    orgIds.add(orgId);
                }
            }
        }
        return new HasPermOrgResult(false, orgIds);
    }
}
