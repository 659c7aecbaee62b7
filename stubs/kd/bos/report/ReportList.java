// Stands in for the host platform: the report list control, its rows, and its hyperlink and row-click listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final ReportListModel reportModel = new ReportListModel();
    final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public ReportList(String key) { super(key); }
    public void addHyperClickListener(HyperLinkClickListener listener) { hyperClickListeners.add(listener); }
    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }
    public ReportListModel getReportModel() { return reportModel; }

    public static class ReportListModel {
        List<DynamicObject> rows = new ArrayList<>();

        /** Null when there is no such row. */
        public DynamicObject getRowData(int row) { return row >= 0 && row < rows.size() ? rows.get(row) : null; }
    }
}
