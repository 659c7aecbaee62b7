package kd.wtc.wtp.business.cumulate.trading;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to the quota line details.
 */
public final class QTLineDetailDBService {

    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    private QTLineDetailDBService() {
    }
}
