// Stands in for the host platform: the event before a form opens, carrying its show parameter.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    private final FormShowParameter formShowParameter;

    public PreOpenFormEventArgs(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() { return formShowParameter; }
}
