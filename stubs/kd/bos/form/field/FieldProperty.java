// Stands in for the host platform: a field's property: its name and display name.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public record FieldProperty(String name, LocaleString displayName) {
    public String getName() { return name; }
    public LocaleString getDisplayName() { return displayName; }
}
