// Stands in for the host platform: the click on a hyperlink cell: the column's field name and the row's data.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;

public record HyperLinkClickEvent(String fieldName, DynamicObject rowData) {
    public String getFieldName() { return fieldName; }
    public DynamicObject getRowData() { return rowData; }
}
