// Stands in for the host platform: the edit of a combo field and its items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    private List<String> comboItems = new ArrayList<>();

    public ComboEdit(FieldProperty property) { super(property); }
    public List<String> getComboItems() { return comboItems; }
    public void setComboItems(List<String> values) { comboItems = new ArrayList<>(values); }
}
