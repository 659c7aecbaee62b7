// Stands in for the host platform: the event after a field's value changed.
package kd.bos.entity.datamodel.events;

import kd.bos.form.field.FieldProperty;

public record PropertyChangedArgs(FieldProperty property) {
    public FieldProperty getProperty() { return property; }
}
