// Stands in for the host platform: the filter grid of a report form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class FilterGrid extends Control {
    private String entityNumber;
    private String billFormId;
    private List<String> filterFields = new ArrayList<>();

    public FilterGrid(String key) { super(key); }
    /** The entity whose fields the grid's conditions are on. */
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    /** The form whose filter conditions the grid keeps. */
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    /** The fields offered for a condition. */
    public List<String> getFilterFields() { return filterFields; }
    public void setFilterFields(List<String> filterFields) { this.filterFields = new ArrayList<>(filterFields); }
}
