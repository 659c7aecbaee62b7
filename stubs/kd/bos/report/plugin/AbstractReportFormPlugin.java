// Stands in for the host platform: a report form's plug-in: the events a report form fires, all doing nothing here.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.cache.PageCache;
import kd.bos.report.ReportView;
import kd.bos.report.events.FormatShowFilterEvent;

/**
 * Keeps the report view given to setView and gets the model, controls and a new PageCache keyed by
 * page id from it; the event hooks do nothing, and verifyQuery returns true.
 */
public abstract class AbstractReportFormPlugin {
    private ReportView view;

    public void setView(ReportView view) { this.view = view; }
    public ReportView getView() { return view; }
    public FormModel getModel() { return view.getModel(); }
    public PageCache getPageCache() { return new PageCache(view.getPageId()); }
    public <T> T getControl(String key) { return view.getControl(key); }
    public void preOpenForm(PreOpenFormEventArgs e) { }
    public void initialize() { }
    public void registerListener(EventObject e) { }
    public void afterCreateNewData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public boolean verifyQuery(ReportQueryParam queryParam) { return true; }
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) { }
    public void formatDisplayFilterField(FormatShowFilterEvent e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
}
