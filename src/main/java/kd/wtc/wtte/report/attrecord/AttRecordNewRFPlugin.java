/*
 * Serves both attendance record reports, the detail-item form "wtte_recordreport" and the
 * summary-item form "wtte_recordsumreport", from one plugin. It branches on the form id to pick
 * the data entity, the permission filters and the query setup. Lifecycle hooks set the caption,
 * build the filter grid once per page, and register the F7, row and hyperlink listeners. The F7
 * hooks narrow each filter field's list by permission or item type, and changing a filter clears
 * the fields that depend on it. verifyQuery blocks incomplete or inverted filters, and
 * processRowData formats summary values at each row's precision.
 */
package kd.wtc.wtte.report.attrecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import com.google.common.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * @Description 考勤记录报表插件
 */
public class AttRecordNewRFPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, IAttRecordReportConstants, BeforeF7SelectListener, RowClickEventListener{

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The detail route and entity are the defaults; only the summary form switches them, so
        // any other form id gets the detail ones.
        String routeKey = "wtc.wtdtd";
        String entityNumber = "wtdtd_attrecorddetail";
        if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            routeKey = "wtc.wtctd";
            entityNumber = "wtctd_atttotaldetail";
        }
        AttRecordFilterGridUtils.createReportFilterComboControl(getView(), "kd.wtc.wtte.report.attArchiveComboKey", routeKey, entityNumber);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // Any form id other than the two reports keeps its configured caption.
        if ("wtte_recordreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-明细项目", "AttRecordRFPlugin_0", "wtc-wtte-report"));
        } else if ("wtte_recordsumreport".equals(parameter.getFormId())) {
            parameter.setCaption(ResManager.loadKDString("考勤记录-汇总项目", "AttRecordRFPlugin_1", "wtc-wtte-report"));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The hyperlink and row-click listeners are both attached to the same report list control.
        ReportList reportListAp = (ReportList)getView().getControl("reportlistap");
        reportListAp.addHyperClickListener(this);
        // 把监听的实现类注册到需要监听的行事件上，只要reportList行被点击就要执行监听类的逻辑
        reportListAp.addRowClickListener(this);

        // Each key must name a BasedataEdit control on this form, because addListen casts without
        // checking; a missing or differently typed control fails at registration.
        addListen("con_adminorg");
        addListen("con_affiliateadminorg");
        addListen("con_attperson");
        addListen("con_empgroup");
        addListen("con_org");
        addListen("con_attperiod");
        addListen("con_attitem");
    }

    private void addListen(String controlKey){
        BasedataEdit basedataEdit = (BasedataEdit) getView().getControl(controlKey);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Stores the clicked row through AttRecordService so later steps on this view can read it;
     * clicks that yield no row data are ignored.
     */
    public void entryRowClick(RowClickEvent evt){
        DynamicObject rowData = ((ReportList)evt.getSource()).getReportModel().getRowData(evt.getRow());
        if (rowData != null){
            AttRecordService.cacheCurrentData(getView(),rowData);
        }
    }

    /**
     * 设置自定义过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Dispatches on the filter field being opened, and each branch adds conditions before the
        // list shows; fields not named here open without extra filters.
        String name = event.getProperty().getName();
        if ("con_attperson".equals(name)) {
            // The helper returns null for a form that is neither report, and then no
            // view-permission filter is added.
            QFilter authQFilter = getF7ViewAuthQFilter("attfilevid");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            // 过滤关联组织
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            setAuthAttFileTree(listShowParameter);
        }else if ("con_adminorg".equals(name)){
            // entityNum stays null for any other form id and is still passed on to the custom
            // params and the data rule lookup.
            String entityNum = null;
            if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtdtd_attrecordbase";
            }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtctd_atttotalbase";
            }
            // These params are written on the report's own show parameter, not the F7's, and
            // cacheFormShowParameter is called so the view keeps the values just set.
            getView().getFormShowParameter().setCustomParam("customHREntityNumber",entityNum);
            getView().getFormShowParameter().setCustomParam("customHRPermItemId","47150e89000000ac");
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop","attfilevid.adminorg");
            getView().cacheFormShowParameter();
            String appId = getView().getFormShowParameter().getAppId();
            // The data rule is built for the current user, this form's app, the chosen entity, the
            // admin org path under attfilevid and the same permission item id; a null result means
            // no rule, so nothing is added.
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), appId, entityNum,
                    "attfilevid.adminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null) {
                event.addCustomQFilter(dataRuleForBdProp);
            }
        }else  if ("con_affiliateadminorg".equals(name)){
            // Same steps as the admin org branch, except that both the parent property and the
            // rule path point at the affiliate admin org.
            String entityNum = null;
            if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtdtd_attrecordbase";
            }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtctd_atttotalbase";
            }
            getView().getFormShowParameter().setCustomParam("customHREntityNumber",entityNum);
            getView().getFormShowParameter().setCustomParam("customHRPermItemId","47150e89000000ac");
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop","attfilevid.affiliateadminorg");
            getView().cacheFormShowParameter();
            String appId = getView().getFormShowParameter().getAppId();
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), appId, entityNum,
                    "attfilevid.affiliateadminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null) {
                event.addCustomQFilter(dataRuleForBdProp);
            }
        }else  if ("con_empgroup".equals(name)){
            QFilter authQFilter = getF7ViewAuthQFilter("attfilevid.empgroup.number");
            if (authQFilter != null) {
                event.addCustomQFilter(authQFilter);
            }
            //增加过滤条件：根据用工关系类型过滤
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileHelper.getAuthEmpGroupType()));
        }else if("con_org".equals(name)){
            QFilter authQFilter = getOrgQFilter();
            if(authQFilter != null){
                event.addCustomQFilter(authQFilter);
            }
        }else if ("con_attperiod".equals(name)){
            // The period list depends on the chosen org: if checkOrg rejects it, the F7 is
            // cancelled and never opens; otherwise the org id is passed as "useorg".
            DynamicObject orgDy = getModel().getDataEntity().getDynamicObject("con_org");
            if(!AttRecordUtils.checkOrg(orgDy,getView())){
                event.setCancel(true);
                return;
            }
            event.getFormShowParameter().setCustomParam("useorg", orgDy.get("id"));
        }else if("con_attitem".equals(name)){

            // The detail report offers item types 1 and 2, the summary report 2 and 3; any other
            // form id adds no item type condition.
            QFilter itemType = null;
            if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList("1", "2"));
            }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                itemType = new QFilter("itemtype", "in", Arrays.asList("2", "3"));
            }
            if (null != itemType) {
                event.getCustomQFilters().add(itemType);
            }
        }
    }

    /**
     * Returns null for any other form id, and the org F7 then opens with no permission filter.
     */
    private QFilter getOrgQFilter() {
        if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
            return HRAuthService.getInstance().getAllPermOrgs(
                    "wtte", "wtdtd_attrecordbase", "id");
        }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            return HRAuthService.getInstance().getAllPermOrgs(
                    "wtte", "wtctd_atttotalbase", "id");
        }
        return null;
    }

    private QFilter getF7ViewAuthQFilter(String propKey) {
        if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordF7ViewAuthQFilter(propKey);
        }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter(propKey);
        }
        return null;
    }

    /**
     * 设置档案登录人权限的组织树，针对不同的业务对象根据配置进行过滤
     */
    private void setAuthAttFileTree(ListShowParameter listShowParameter) {
        // orgAppId and orgField are set for every form id, but orgEntityId and the file F7 org
        // permission are set only for the two known reports.
        listShowParameter.setCustomParam("orgAppId","wtte");
        if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtdtd_attrecordbase");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtdtd_attrecordbase", "wtte");
        }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            listShowParameter.setCustomParam("orgEntityId", "wtctd_atttotalbase");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtctd_atttotalbase", "wtte");
        }
        listShowParameter.setCustomParam("orgField","attfilevid.affiliateadminorg");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the callback whose action id is "con_attperson" is handled; its returned selection
        // is written back into that field.
        if("con_attperson".equals(actionId)){
            AttFileF7Utils.dealCallbackSetSelectRows(getModel(), closedCallBackEvent.getReturnData(), "con_attperson");
        }
    }

    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        // Rewrites the shown filter text so decimal values lose trailing zeros; for example 10.00
        // shows as "10" rather than "10.00", because toPlainString on the stripped value avoids
        // the "1E+1" form.
        List<FilterItemInfo> filterItems = evt.getFilter().getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            Object value = filterItem.getValue();
            if (value instanceof BigDecimal) {
                String str = ((BigDecimal) value).toPlainString();
                String stripTrailingZeros = ((BigDecimal) value).stripTrailingZeros().toPlainString();
                // Assumes each filter item's property name is also the key of a FieldEdit control;
                // the text is matched as label, full-width colon and plain value, so other layouts
                // are left unchanged.
                FieldEdit fieldEdit = (FieldEdit)getView().getControl(filterItem.getPropName());
                String displayName = fieldEdit.getProperty().getDisplayName().toString()+ "：";
                String filterStr =  evt.getFormatedFilterString().replace(displayName + str, displayName + stripTrailingZeros);
                evt.setFormatedFilterString(filterStr);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The page cache flag makes the filter conditions load once per page, so later initialize
        // calls on the same page skip this setup.
        if (getPageCache().get("hasInitializeFlag") == null) {
            if ("wtte_recordreport".equals(getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecord_query", this.getControl("filtergridap"),"wtte_attrecord_query");
            }else if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query", this.getControl("filtergridap"),"wtte_attrecordsum_query");
            }
            getPageCache().put("hasInitializeFlag","true");
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Unlike the once-only setup in initialize, the filter grid is reformatted on every data
        // bind.
        AttRecordFilterGridUtils.formatFilterGrid(this.getControl("filtergridap"),this.getView().getFormShowParameter().getFormId());
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // The helper wraps the detail entity that matches this form; it is null for any other form
        // id.
        AttRecordService.genShowPageByLinkClick(this, event, getHrBaseServiceHelper(), getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful operation opens a page, and the operate key decides which one.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = ((FormOperate) args.getSource()).getOperateKey();
            AttRecordService.genShowPageByOpareteColumn(operateKey, getView(), getHrBaseServiceHelper());
        }
    }


    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The parent's result is ignored, so only the checks below decide whether the query runs.
        super.verifyQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        if (!AttRecordUtils.checkOrg( filterInfo.getDynamicObject("con_org"),getView())) {
            return false;
        } else {
            // A query needs a period or both dates; for example with no period, a begin date set
            // and no end date, mustFlag is true and the query is blocked.
            boolean mustFlag = filterInfo.getDynamicObject("con_attperiod") == null && (filterInfo.getDate("con_begindate") == null || filterInfo.getDate("con_enddate") == null);
            if (mustFlag) {
                this.getView().showTipNotification(ResManager.loadKDString("“考勤期间”和“归属日期”至少填一个。", "AttRecordRFPlugin_3", "wtc-wtte-report"));
                return false;
            }
        }
        String value = filterInfo.getString("con_value");
        // The range check runs only when con_value is "3"; if either bound is empty the query
        // passes. Bounds are compared as BigDecimal, not as text, so min "10" and max "9.5" fail
        // while equal bounds pass.
        if ("3".equals(value)) {
            String minValue = filterInfo.getString("con_minvalue");
            String maxValue = filterInfo.getString("con_maxvalue");
            if (!WTCStringUtils.isNotEmpty(minValue) || !WTCStringUtils.isNotEmpty(maxValue) || new BigDecimal(minValue).compareTo(new BigDecimal(maxValue)) <= 0) {
                return true;
            }
            this.getView().showTipNotification(ResManager.loadKDString("最大值应大于或等于最小值。", "AttRecordRFPlugin_4", "wtc-wtte-report"));
            return false;
        }
        return true;
    }

    /**
     * Picks the detail entity for the detail report and the total detail entity for the summary
     * report; any other form id gives null.
     */
    private HRBaseServiceHelper getHrBaseServiceHelper() {
        String formId = this.getView().getFormShowParameter().getFormId();
        HRBaseServiceHelper serviceHelper = null;
        if ("wtte_recordreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        }else if ("wtte_recordsumreport".equals(formId)) {
            serviceHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        }
        return serviceHelper;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        // Each change clears the filter fields that depend on the changed one, so a stale
        // dependent choice cannot be kept.
        switch (name) {
            case "con_org":
                // Periods are chosen per org (see the "useorg" param in beforeF7Select), so
                // changing the org clears the period.
                Set<String> clearSet = Sets.newHashSetWithExpectedSize(16);
                clearSet.add("con_attperiod");
                AttRecordUtils.clearViewKey(clearSet,getModel());
                break;
            case "con_begindate":
            case "con_enddate":
                // The date pair is checked with the name of the field that changed, and then
                // con_attmain is cleared.
                AttRecordUtils.checkQwndate("con_begindate","con_enddate",getView(),name);
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"),getModel());
                break;
            case "con_attperson":
            case "con_attperiod":
                AttRecordUtils.clearViewKey(Sets.newHashSet("con_attmain"),getModel());
                break;
            case "con_value":
                Object value = getModel().getValue("con_value");
                // Min and max only matter when con_value is "3", as in verifyQuery; any other
                // choice clears both.
                if (!"3".equals(value)){
                    AttRecordUtils.clearViewKey(Sets.newHashSet("con_minvalue","con_maxvalue"),getModel());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 对报表行数据进行后处理：汇总项目报表按每行的数据精度把数据值格式化为字符串。
     * @param gridPK 唯一标识表格的值
     * @param rowData 报表行数据集合
     * @param queryParam 报表查询参数
     */
    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // 考勤汇总项目
        if ("wtte_recordsumreport".equals(getView().getFormShowParameter().getFormId())) {
            // Each summary row's valuelong is rounded to its own dataaccuracy places with
            // HALF_DOWN, so 2.345 at accuracy 2 becomes "2.34" while 2.346 becomes "2.35"; detail
            // report rows are left unchanged.
            for (DynamicObject row : rowData) {
                // 数据值，为valuelong字段的值
                BigDecimal valueLong = row.getBigDecimal("valuelong");
                int dataAccuracy = row.getInt("dataaccuracy");
                row.set("valuestring",
                        // toPlainString()方法，保证显示的值为字符串型，不显示成科学计数法
                        valueLong.setScale(dataAccuracy, RoundingMode.HALF_DOWN).toPlainString());
            }
        }
    }
}
