// Stands in for the host platform: the edit of a picker field, which fires beforeF7Select when its list opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(FieldProperty property) { super(property); }
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { listeners.add(listener); }
    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() { return listeners; }
}
