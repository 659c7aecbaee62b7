package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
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
     * 基础资料属性的数据规则：propPath 限定在用户对应用、实体、权限项被授权的组织内；
     * 授权全部组织时为 null（无规则），没有授权时不匹配任何数据
     */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propPath,
        String permItemId, Map<String, Object> extParams) {
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getPermOrgs(userId, appId, entityNumber, permItemId);
        return result.hasAllOrgPerm() ? null : new QFilter(propPath, "in", result.getHasPermOrgs());
    }
}
