package kd.wtc.wtte.business.utils;

import java.util.List;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

/**
 * 定额报表的页面工具
 */
public final class QTViewHelper {

    private static final String APP_ID = "wtte";
    private static final String ENTITY_LINE_DETAIL = "wtp_qtlinedetail";
    private static final String FORM_ATT_FILE = "wtp_attfile";

    /** The last of the key columns frozen at the left. */
    private static final String LAST_FROZEN_COLUMN = "qtname.name";

    /** Columns whose values processRowData merges into others: past, compensated and overdraft invalid. */
    private static final Set<String> HIDDEN_COLUMNS = Set.of("invalidvalue", "canbeodinvlidvalue", "settlementvalue");

    private QTViewHelper() {
    }

    /**
     * Opens the attendance file's page, in view mode in a new tab.
     *
     * @param plugin the report form plug-in the click came from
     */
    public static void genShowAttFilePage(AbstractReportFormPlugin plugin, long attFileVid, ReportView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_ATT_FILE);
        parameter.setCustomParam("pkId", attFileVid);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        FormConfig config = FormMetadataCache.getFormConfig(FORM_ATT_FILE);
        if (config != null) {
            parameter.setCaption(config.getCaption().getLocaleValue());
        }
        parameter.setPageId(view.getPageId() + FORM_ATT_FILE + attFileVid);
        view.showForm(parameter);
    }

    /**
     * View permission of a picker opened for a line detail property: the data rule of the current
     * user on the line details; null with all orgs permitted.
     */
    public static QFilter getF7ViewAuthQFilter(String prop) {
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), APP_ID,
            ENTITY_LINE_DETAIL, prop, WTCBizDataPermissionServiceImpl.QUERY_PERM_ITEM, null);
    }

    /** 档案 F7 的组织树：按当前用户在定额明细上有权的组织过滤 */
    public static void setAuthAttFileTree(ListShowParameter listShowParameter) {
        listShowParameter.setCustomParam("orgAppId", APP_ID);
        listShowParameter.setCustomParam("orgEntityId", ENTITY_LINE_DETAIL);
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, ENTITY_LINE_DETAIL, APP_ID);
        listShowParameter.setCustomParam("orgField", "attfileid.affiliateadminorg");
    }

    /**
     * Freezes the key columns, up to and including the quota type, and hides the columns that are
     * merged into others.
     */
    public static void setColumnFreezeAndHide(ReportColumn column, List<AbstractReportColumn> columns, int index) {
        int lastFrozen = -1;
        for (int i = 0; i < columns.size(); i++) {
            if (LAST_FROZEN_COLUMN.equals(columns.get(i).getFieldKey())) {
                lastFrozen = i;
            }
        }
        column.setFreeze(index <= lastFrozen);
        if (HIDDEN_COLUMNS.contains(column.getFieldKey())) {
            column.setHide(true);
        }
    }
}
