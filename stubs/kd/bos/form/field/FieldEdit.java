// Stands in for the host platform: the edit of one field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private final FieldProperty property;

    public FieldEdit(FieldProperty property) {
        super(property.getName());
        this.property = property;
    }

    public FieldProperty getProperty() { return property; }
}
