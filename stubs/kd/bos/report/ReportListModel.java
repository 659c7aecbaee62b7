// Stands in for the host platform: the rows a report list shows.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ReportListModel {
    private final List<DynamicObject> rows = new ArrayList<>();

    /** Null when there is no such row. */
    public DynamicObject getRowData(int row) { return row >= 0 && row < rows.size() ? rows.get(row) : null; }
    void setRows(List<DynamicObject> newRows) {
        rows.clear();
        rows.addAll(newRows);
    }
}
