// Stands in for the host platform: the event before a picker list opens; listeners add filters or cancel it.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldProperty;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {
    private final FieldProperty property;
    private final FormShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(FieldProperty property, FormShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProperty getProperty() { return property; }
    public FormShowParameter getFormShowParameter() { return formShowParameter; }
    public void addCustomQFilter(QFilter filter) { customQFilters.add(filter); }
    public List<QFilter> getCustomQFilters() { return customQFilters; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
