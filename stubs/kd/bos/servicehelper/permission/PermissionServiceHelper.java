// Stands in for the host platform: function permission checks against the perm_grant table.
package kd.bos.servicehelper.permission;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    /** True when perm_grant holds a row for this user, app, entity and permission item (in any org). */
    public static boolean checkPermission(long userId, String app, String entity, String permItemId) {
        QFilter grant = new QFilter("userid", "=", userId).and(new QFilter("appid", "=", app))
            .and(new QFilter("entitynum", "=", entity)).and(new QFilter("permitemid", "=", permItemId));
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(PermissionServiceHelper.class.getName(), "perm_grant",
            "userid", new QFilter[] {grant}, null)) {
            return dataSet.hasNext();
        }
    }
}
