/*
 * Org permission helpers built on WTCBizDataPermissionServiceImpl. One turns the current user's
 * query-permitted orgs into an "in" filter. The other resolves the orgs granted through the list
 * parameters, optionally expands them to all descendant orgs, and writes the outcome to the page
 * cache under PERM_ORG_CACHE_KEY for later readers.
 */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织权限服务
 */
public class HRAuthService {

    /** 页面缓存中有权组织结果的键：值为 all（全部组织）或逗号分隔的组织 id */
    public static final String PERM_ORG_CACHE_KEY = "hasPermOrgResult";

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户有查询权限的组织过滤：prop in 有权组织；有全部组织权限时为 null
     */
    public QFilter getAllPermOrgs(String appId, String entityNumber, String prop) {
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, entityNumber);
        // A null result tells callers to add no org restriction at all.
        return result.hasAllOrgPerm() ? null : new QFilter(prop, "in", result.getHasPermOrgs());
    }

    /**
     * 按列表参数（应用、customHREntityNumber、customHRPermItemId）计算当前用户的有权组织，
     * withSub 为 true 时包含下级组织，结果放入页面缓存
     */
    public void genPermOrgResultWithSubCache(ListShowParameter parameter, boolean withSub, PageCache pageCache) {
        Object entity = parameter.getCustomParams().get("customHREntityNumber");
        Object permItem = parameter.getCustomParams().get("customHRPermItemId");
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getPermOrgs(RequestContext.get().getCurrUserId(),
            parameter.getAppId(), String.valueOf(entity), String.valueOf(permItem));
        List<Long> orgIds = new ArrayList<>(result.getHasPermOrgs());
        List<Long> parents = orgIds;
        // Breadth-first descent: each pass queries only the children of the previous level, e.g.
        // grant {10} with children 11 and 12 and grandchild 13 gives "10,11,12,13". Ids already
        // collected are skipped, so a loop in the parent links cannot repeat forever.
        while (withSub && !parents.isEmpty()) {
            List<Long> children = new ArrayList<>();
            try (DataSet orgs = QueryServiceHelper.queryDataSet(HRAuthService.class.getName(), "bos_org", "id",
                new QFilter[] {new QFilter("parent", "in", parents)}, "id")) {
                while (orgs.hasNext()) {
                    Long id = orgs.next().getLong("id");
                    if (!orgIds.contains(id)) {
                        children.add(id);
                    }
                }
            }
            orgIds.addAll(children);
            parents = children;
        }
        // With all-org permission the granted list is empty, the loop never runs, and "all" is
        // stored instead of ids.
        pageCache.put(PERM_ORG_CACHE_KEY, result.hasAllOrgPerm() ? "all"
            : orgIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }
}
