// Stands in for the host platform: a field's property: its name and display name.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class FieldProperty {
    private final String name;
    private final LocaleString displayName;

    public FieldProperty(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public LocaleString getDisplayName() { return displayName; }
}
