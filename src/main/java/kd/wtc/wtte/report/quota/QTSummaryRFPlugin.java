/*
 * Drives a quota summary report form. It reshapes each returned row so the expired, compensated
 * and overdraft-invalid columns carry combined totals, limits the filter panel's F7 pickers by the
 * user's permissions, and checks the filter before a query runs. Clicking a quantity cell goes
 * through hyperLinkClick to viewQTDetail. That method rebuilds query filters from the current
 * report filter via makeFilters, collects matching quota line detail ids with getDetailIds, and
 * opens the detail form chosen from FORMID_MAP in a new tab. The params map is shared along that
 * path: makeFilters writes year and querytype, getDetailIds adds the line-to-detail map, and
 * viewQTDetail adds the ids before passing it on as custom parameters.
 */
package kd.wtc.wtte.report.quota;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;

public class QTSummaryRFPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, RowClickEventListener {
    /**
     * Keys are summary column names as delivered in hyperlink events; values are the form ids
     * opened for that column's detail. A column not listed yields null from getFormId, and then no
     * caption is set.
     */
    private static final Map<String, String>  FORMID_MAP           = Maps.newHashMapWithExpectedSize(10);
    /**
     * Control key of the report grid; registerListener looks it up to attach the hyperlink
     * listener.
     */
    protected static final String             KEY_REPORT         = "reportlistap";

    static {
        FORMID_MAP.put("usablevalue", "wtte_usabledetail");
        FORMID_MAP.put("freezevalue", "wtte_freezedetail");
        FORMID_MAP.put("usedvalue", "wtte_useddetail");
        FORMID_MAP.put("useodvalue", "wtte_useoddetail");
        FORMID_MAP.put("pastvalue", "wtte_pastdetail");
        FORMID_MAP.put("cdedvalue", "wtte_cdeddetail");
        FORMID_MAP.put("ownvalue", "wtte_owndetail");
        FORMID_MAP.put("invalidodvalue", "wtte_odinvliddetail");
    }

    /**
     * 已过期：已过期 + 已失效 + 可清零部分
     * 已补偿：需结算数据加上已补偿数据一起放到已补偿中
     * 透支失效：包括可清零部分
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        // Each row is changed in place, so the grid shows the merged totals, and null columns
        // count as zero. Example: pastvalue 2, invalidvalue null and canbeodinvlidvalue 1.5 give
        // pastvalue 3.5. With invalidodvalue 0.5, the same 1.5 is added again to give
        // invalidodvalue 2.0, so canbeodinvlidvalue counts in both columns.
        for (DynamicObject row : rowData) {
            BigDecimal pastValue = row.getBigDecimal("pastvalue");
            BigDecimal invalidValue = row.getBigDecimal("invalidvalue");
            BigDecimal canbeodInvlidValue = row.getBigDecimal("canbeodinvlidvalue");

            pastValue = pastValue == null ? BigDecimal.ZERO : pastValue;
            invalidValue = invalidValue == null ? BigDecimal.ZERO : invalidValue;
            pastValue = pastValue.add(invalidValue);

            canbeodInvlidValue = canbeodInvlidValue == null ? BigDecimal.ZERO : canbeodInvlidValue;
            pastValue = pastValue.add(canbeodInvlidValue);
            row.set("pastvalue", pastValue);

            BigDecimal cdValue = row.getBigDecimal("cdedvalue");
            BigDecimal settlementValue = row.getBigDecimal("settlementvalue");
            cdValue = cdValue == null ? BigDecimal.ZERO : cdValue;
            settlementValue = settlementValue == null ? BigDecimal.ZERO : settlementValue;
            // cdedvalue 4 with settlementvalue 1 becomes 5; settlementvalue itself is left
            // unchanged.
            row.set("cdedvalue", cdValue.add(settlementValue));

            BigDecimal invalidOdValue = row.getBigDecimal("invalidodvalue");
            invalidOdValue = invalidOdValue == null ? BigDecimal.ZERO : invalidOdValue;
            BigDecimal canBeodInvlidValue = row.getBigDecimal("canbeodinvlidvalue");
            canBeodInvlidValue = canBeodInvlidValue == null ? BigDecimal.ZERO : canBeodInvlidValue;
            invalidOdValue = invalidOdValue.add(canBeodInvlidValue);
            row.set("invalidodvalue", invalidOdValue);
        }
    }

    @Override
    public void registerListener(EventObject event) {
        // One instance of this plugin is the hyperlink listener and also the F7 listener for all
        // seven filter fields. beforeF7Select tells them apart by property name, so a new F7 field
        // needs both a registration here and a branch there.
        ReportList reportList = (ReportList)this.getView().getControl(KEY_REPORT);
        reportList.addHyperClickListener(this);

        BasedataEdit conOrg = this.getView().getControl("con_org");
        conOrg.addBeforeF7SelectListener(this);
        BasedataEdit conMultOrg = this.getView().getControl("con_multorg");
        conMultOrg.addBeforeF7SelectListener(this);
        BasedataEdit attPerson = this.getView().getControl("con_attperson");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = this.getView().getControl("con_adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        BasedataEdit affAdminOrg = this.getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);
        BasedataEdit empGroup = this.getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);
        BasedataEdit qtType = this.getView().getControl("con_qttype");
        qtType.addBeforeF7SelectListener(this);
    }

    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        // attfilebo opens the archive page for the clicked row, and usablevalue and freezevalue
        // clicks do nothing. Every other column goes to the detail lookup, with its column name as
        // the field key.
        switch (fieldName) {
            case "attfilebo":
                DynamicObject row = event.getRowData();
                long attFileVid = row.getLong("attfilebo.id");
                QTViewHelper.genShowAttFilePage(this, attFileVid, this.getView());
                return;
            case "usablevalue":
            case "freezevalue":
                return;
            default:
                DynamicObject rowData = event.getRowData();
                this.viewQTDetail(rowData, fieldName);
        }

    }

    private void viewQTDetail(DynamicObject rowData, String fieldName) {

        // The query permission on the summary form is checked before anything is read, so a user
        // without it only sees the tip.
        boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "wtte", "wtte_qtsummary", "47150e89000000ac");
        if (!permission) {
            this.getView().showTipNotification(ResManager.loadKDString("无“定额汇总”的“查询”权限，请联系管理员。", "QTSummaryRFPlugin_3", "wtc-wtte-report"));
            return;
        }

        ReportQueryParam  queryParam   = this.getView().getQueryParam();
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
        // Filters come from the report's current filter panel, not from the row, so the detail
        // view is limited to the same year window as the summary. This call also fills params with
        // year and querytype.
        List<QFilter>     qFilterList =  makeFilters(queryParam.getFilter(), params);
        if (rowData == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTSummaryRFPlugin_1", "wtc-wtte-report"));
            return;
        }
        long attFileBoId = rowData.getLong("attfilebo.id");

        // 判档案是否废弃
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // A non-empty result for this archive bo id stops the action with the refresh prompt
        // before any detail lookup. Auth checking is off, so the outcome does not depend on the
        // user's data rights.
        attFileQueryParam.setUsableStatus(WTCCollections.modifiableSet("-1"));
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBoId(attFileBoId);
        List<DynamicObject> discardFile = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isNotEmpty(discardFile)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请刷新列表。", "QTSummaryRFPlugin_1", "wtc-wtte-report"));
            return;
        }

        long qtType = rowData.getLong("qtname.id");
        // Archive and quota type narrow the year and status filters down to the single clicked
        // row.
        qFilterList.add(new QFilter("attfilebo", "=", attFileBoId));
        qFilterList.add(new QFilter("qttype", "=", qtType));

        // 根据条件查询数据
        List<Long> detailIds = getDetailIds(fieldName, qFilterList, params);
        // fieldValue is the total that processRowData already merged into the row. It only changes
        // the outcome for invalidodvalue, where a non-zero total with no usable detail ids gives a
        // dedicated message instead of the generic one.
        BigDecimal fieldValue = rowData.getBigDecimal(fieldName);
        boolean noItemTag = false;

        if ("invalidodvalue".equals(fieldName)) {
            // 透支失效时长是否有明细记录
            List<Long> itemIds = detailIds.stream().filter( value -> value != Long.MIN_VALUE && value != 0).collect(Collectors.toList());
            if (WTCCollections.isEmpty(itemIds)) {
                noItemTag = true;
            }
        }

        int compare = fieldValue.compareTo(BigDecimal.ZERO);
        if (compare != 0 && noItemTag) {
            this.getView().showTipNotification(ResManager.loadKDString("未存储到透支失效时长的考勤项目中，无法查看核算详情。", "QTSummaryRFPlugin_2", "wtc-wtte-report"));
            return;
        }
        // Reached for every column, so an empty id list for any column other than a non-zero
        // invalidodvalue ends here.
        if (CollectionUtils.isEmpty(detailIds)) {
            this.getView().showTipNotification(ResManager.loadKDString("定额核算未生成此数据，无法跳转。", "QTSummaryRFPlugin_0", "wtc-wtte-report"));
            return;
        }

        // params now holds year, querytype, lineToDetailMap, detailIds, fieldName and parentpage,
        // all handed to the detail form as custom parameters.
        params.put("detailIds", detailIds);
        params.put("fieldName", fieldName);
        params.put("parentpage", "wtte_qtsummary");
        FormShowParameter formShowParameter = new FormShowParameter();
        String formId = getFormId(fieldName);
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        // 设置标题 表单名称-档案名称
        if (HRStringUtils.isNotEmpty(formId)) {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            if (formConfig != null) {
                // Caption is the form caption, a hyphen, then the archive name of the clicked row.
                formShowParameter.setCaption(formConfig.getCaption().getLocaleValue() + "-" + rowData.getString("attfilebo.name"));
            }
        }
        // The page id joins this view's page id with archive id, quota type and column name. It is
        // therefore the same for repeated clicks on one cell and differs between cells.
        formShowParameter.setPageId(this.getView().getPageId() + attFileBoId + qtType + fieldName);

        this.getView().showForm(formShowParameter);
    }

    private List<Long> getDetailIds(String fieldName, List<QFilter> qFilterList, Map<String, Object> params) {
        // The selected field list begins with the clicked column plus id; for example, usedvalue
        // reads usedvalueid. That field is then read as fieldName + "id.id" below, so only columns
        // with a matching id field on the line detail entity work here.
        DynamicObject[] dynamicObjects = QTLineDetailDBService.lineDetailDao.query(fieldName + "id,genstartdate,genenddate,usestartdate,useenddate,periodcircleid,periodnum,qttype,attfileid,ownvalue,usedvalue,useodvalue,genvalueid,genvalueid.attitemvid,genvalueid.gentime,invalidvalueid,invalidvalueid.attitemvid,invalidvalueid.gentime,slementvalueid,slementvalueid.attitemvid,slementvalueid.gentime,invalidodvalueid",
                qFilterList.toArray(new QFilter[0]));

        Map<Long, Long> lineToDetailMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        List<Long> detailIdList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject dynamicObject : dynamicObjects) {

            // Only a non-zero primary id is recorded, both in the line-to-detail map keyed by line
            // id and in the returned list. Lines without one still contribute the extra ids below.
            long id = dynamicObject.getLong(fieldName + "id.id");
            if (id != 0) {
                lineToDetailMap.put(dynamicObject.getLong("id"), id);
                detailIdList.add(id);
            }

            // 已过期：同时带上失效明细和透支失效明细
            if ("pastvalue".equals(fieldName)) {
                // For the expired column, each line's invalid and overdraft-invalid detail ids are
                // appended as well, matching the sum of columns shown for pastvalue.
                processIfNonZero(detailIdList, "invalidvalueId.id", dynamicObject);
                processIfNonZero(detailIdList, "invalidodvalueid.id", dynamicObject);
            }

            // 已补偿：同时带上结算明细
            if ("cdedvalue".equals(fieldName)) {
                processIfNonZero(detailIdList, "slementvalueid.id", dynamicObject);
            }

            // 透支失效：带上透支失效明细
            if ("invalidodvalue".equals(fieldName)) {
                processIfNonZero(detailIdList, "invalidodvalueid.id", dynamicObject);
            }
        }

        // Stored in the shared params map rather than returned, so the caller must pass that same
        // map on to the opened form.
        params.put("lineToDetailMap", lineToDetailMap);
        return detailIdList;
    }

    private void processIfNonZero(List<Long> detailIds, String idField, DynamicObject rowData) {
        // Zero is read as no linked detail and skipped.
        long idValue = rowData.getLong(idField);
        if (idValue != 0) {
            detailIds.add(idValue);
        }
    }

    private String getFormId(String fieldName) {
        return FORMID_MAP.get(fieldName);
    }

    private List<QFilter> makeFilters(FilterInfo filterInfo, Map<String, Object> params) {

        // Only the two year filter items become conditions here; other items are ignored, and the
        // fixed status conditions are always appended at the end. If both years were set, the
        // later item would overwrite year and querytype in params, but verifyQuery rejects that
        // case before a query.
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(3);
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            // Null values are skipped, so an empty filter item adds no condition.
            Object value = typeCast(filterItem.getValue());
            if (value == null) {
                continue;
            }

            switch (propName) {
                case "con_useyear":
                    // The two conditions keep any line whose use period overlaps the chosen year:
                    // it starts on or before the year's last day and ends on or after its first
                    // day. A period that began the year before and ends within the year therefore
                    // still matches.
                    qFilterList.add(new QFilter("usestartdate", "<=", WTCDateUtils.getEndDayOfYear((Date) value)));
                    qFilterList.add(new QFilter("useenddate", ">=", WTCDateUtils.getBeginDayOfYear((Date) value)));
                    params.put("year", value);
                    params.put("querytype", "2");
                    break;
                case "con_genyear":
                    // Same overlap test, applied to the generation period instead of the use
                    // period.
                    qFilterList.add(new QFilter("genstartdate", "<=", WTCDateUtils.getEndDayOfYear((Date) value)));
                    qFilterList.add(new QFilter("genenddate", ">=", WTCDateUtils.getBeginDayOfYear((Date) value)));
                    params.put("year", value);
                    params.put("querytype", "1");
                    break;
                default:
            }
        }
        // 业务状态：正常
        qFilterList.add(new QFilter("busstatus", "=", "0"));
        // 初始化状态：初始化完成
        qFilterList.add(new QFilter("initstatus", "=", "2"));
        return qFilterList;
    }

    private Object typeCast(Object value) {
        Object result = null;
        // Strings are parsed as longs, so a non-numeric string throws NumberFormatException. Every
        // other value, including Long and Date, is returned unchanged.
        if (value instanceof String) {
            result = Long.parseLong((String) value);
        } else if (value instanceof Long) {
            result = value;
        } else if (value instanceof Date) {
            result = value;
        } else {
            result = value;
        }

        return result;

    }

    // F7过滤
    public void beforeF7Select(BeforeF7SelectEvent event) {

        String name = event.getProperty().getName();
        if ("con_attperson".equals(name)) {
            // Limits the person picker by the view-auth filter on attfileid when one exists, then
            // applies the authorised archive tree to the list.
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid");
                if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            QTViewHelper.setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // These custom params point the org picker at the line detail entity, the permission
            // item and the archive's admin org property. The permitted-org result built next is
            // computed for that combination and cached under the picker's own page id.
            listShowParameter.setCustomParam("customHREntityNumber", "wtp_qtlinedetail");
            listShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            listShowParameter.setCustomParam("custom_parent_f7_prop", "attfileid.adminorg");
            listShowParameter.setAppId("wtte");
            HRAuthService.getInstance().genPermOrgResultWithSubCache(listShowParameter, true, new PageCache(listShowParameter.getPageId()));
            // A data rule, when one exists, further limits the picker to admin orgs the user may
            // see on the line detail entity.
            QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                    "wtte", "wtp_qtlinedetail", "attfileid.adminorg.id", "47150e89000000ac", new HashMap<>());
            if (dataRule != null) {
                event.addCustomQFilter(dataRule);
            }
        } else if ("con_affiliateadminorg".equals(name)) {
            // Same setup as the admin org branch, keyed on the affiliate admin org property.
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            listShowParameter.setCustomParam("customHREntityNumber", "wtp_qtlinedetail");
            listShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
            listShowParameter.setCustomParam("custom_parent_f7_prop", "attfileid.affiliateadminorg");
            listShowParameter.setAppId("wtte");
            HRAuthService.getInstance().genPermOrgResultWithSubCache(listShowParameter, true, new PageCache(listShowParameter.getPageId()));
            QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                    "wtte", "wtp_qtlinedetail", "attfileid.affiliateadminorg.id", "47150e89000000ac", new HashMap<>());
            if (dataRule != null) {
                event.addCustomQFilter(dataRule);
            }
        } else if ("con_empgroup".equals(name)) {
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid.empgroup.number");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            // Besides the auth filter, the group list is limited to the business field values
            // returned by getAuthEmpGroupType.
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        } else if ("con_qttype".equals(name)) {
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            // A context org id of 0 falls back to the HR default root org for the quota type
            // picker's use org.
            long orgId = RequestContext.get().getOrgId() == 0L ? WTCOrgUnitServiceHelper.getHRDefaultRootOrgId() : RequestContext.get().getOrgId();
            listShowParameter.setUseOrgId(orgId);
        } else if ("con_org".equals(name)) {
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtp_qtlinedetail");
            // Users with all-org permission see every org; otherwise the picker is limited to ids
            // in the permitted list. The multi-org branch below applies the same rule.
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                event.addCustomQFilter(orgFilter);
            }
        } else if ("con_multorg".equals(name)) {
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtp_qtlinedetail");
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                event.addCustomQFilter(orgFilter);
            }
        }
    }

    /**
     * 生成年份和使用年份必须且只能填写一项
     */
    @Override
    public boolean verifyQuery(final ReportQueryParam queryParam) {

        FilterInfo filterInfo = queryParam.getFilter();
        // The single org is merged into the multi-org collection, which is created if absent, so
        // checkOrg validates both pickers together. With neither set, checkOrg receives an empty
        // collection.
        DynamicObjectCollection dynamicObjectCollection = filterInfo.getDynamicObjectCollection("con_multorg");
        DynamicObject dynamicObject = filterInfo.getDynamicObject("con_org");
        if (dynamicObjectCollection == null) {
            dynamicObjectCollection = new DynamicObjectCollection();
        }
        if (dynamicObject != null) {
            dynamicObjectCollection.add(dynamicObject);
        }

        if (!AttRecordUtils.checkOrg(dynamicObjectCollection, this.getView())) {
            return false;
        }

        // Exactly one of use year and generation year must be set, which lets makeFilters build a
        // single year window and a single querytype.
        if (filterInfo.getDate("con_useyear") == null && filterInfo.getDate("con_genyear") == null) {
            // 至少填写一项！
            this.getView().showTipNotification(ResManager.loadKDString("“生成年份”和“使用年份”至少1项必填。", "QTSummaryRFListPlugin_0", "wtc-wtte-report"));
            return false;
        }

        if (filterInfo.getDate("con_useyear") != null && filterInfo.getDate("con_genyear") != null) {
            // 只能填写一项！
            this.getView().showTipNotification(ResManager.loadKDString("“生成年份”和“使用年份”只能保留1项。", "QTSummaryRFListPlugin_1", "wtc-wtte-report"));
            return false;
        }

        // The base verification decides only after both the org check and the year rule pass.
        return super.verifyQuery(queryParam);
    }

}
