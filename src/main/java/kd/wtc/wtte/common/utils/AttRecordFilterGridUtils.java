/*
 * Sets up the report filter panel: which archive the query reads, the archive drop-down items, the
 * filter grid's entity and form, and the fields the grid offers. getAttArchiveKey reads the same
 * drop-down that createReportFilterComboControl fills, so an empty choice means the query uses the
 * default route.
 */
package kd.wtc.wtte.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.report.ReportView;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 考勤记录报表过滤面板工具
 */
public class AttRecordFilterGridUtils {

    /**
     * 过滤面板上的归档下拉字段
     */
    public static final String ARCHIVE_FIELD = "con_attarchive";

    private AttRecordFilterGridUtils() {
    }

    /**
     * 过滤条件中选择的归档标识；未选择时为空，按默认路由查询
     */
    public static String getAttArchiveKey(ReportQueryParam queryParam) {
        return queryParam.getFilter().getString(ARCHIVE_FIELD);
    }

    /**
     * 归档下拉：列出该路由下存有该实体的归档；参数 paramKey 为 false 时不提供归档
     */
    public static void createReportFilterComboControl(ReportView view, String paramKey, String routeKey,
        String entityNumber) {
        List<String> archiveKeys = new ArrayList<>();
        // A missing parameter counts as true; false leaves the list empty, so the drop-down gets
        // no items.
        if (WTCAppContextHelper.getWTCParams().getBoolean(paramKey, Boolean.TRUE)) {
            archiveKeys = ArchiveRoute.getArchiveKeys(routeKey, entityNumber);
        }
        ComboEdit combo = view.getControl(ARCHIVE_FIELD);
        combo.setComboItems(archiveKeys);
    }

    /**
     * 过滤面板的实体与所属表单，每个页面设置一次
     */
    public static void initFilterCondition(String entityNumber, Control control, String billFormId) {
        // The control must be a FilterGrid, otherwise the cast throws.
        FilterGrid filterGrid = (FilterGrid) control;
        filterGrid.setEntityNumber(entityNumber);
        filterGrid.setBillFormId(billFormId);
    }

    /**
     * 过滤面板可选字段：表单上的报表列（操作列除外）
     */
    public static void formatFilterGrid(Control control, String formId) {
        List<String> fields = new ArrayList<>();
        FormConfig config = FormMetadataCache.getFormConfig(formId);
        // With no form config the grid gets an empty field list; operation columns are left out.
        for (FormConfig.Column column : config == null ? new ArrayList<FormConfig.Column>() : config.getColumns()) {
            if (!"operation".equals(column.type())) {
                fields.add(column.key());
            }
        }
        ((FilterGrid) control).setFilterFields(fields);
    }
}
