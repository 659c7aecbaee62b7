package kd.wtc.wtbs.common.util;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Org unit look-ups.
 */
public final class WTCOrgUnitServiceHelper {

    private WTCOrgUnitServiceHelper() {
    }

    /** The HR default root org: the org without a parent (the lowest id if several); 0 if none. */
    public static long getHRDefaultRootOrgId() {
        try (DataSet orgs = QueryServiceHelper.queryDataSet(WTCOrgUnitServiceHelper.class.getName(), "bos_org",
                "id,parent", new QFilter[0], "id")) {
            while (orgs.hasNext()) {
                Row org = orgs.next();
                Long parent = org.getLong("parent");
                if (parent == null || parent == 0L) {
                    return org.getLong("id");
                }
            }
        }
        return 0L;
    }
}
