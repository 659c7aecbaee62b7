// Stands in for the host platform: the event before a form opens, carrying its show parameter.
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

public record PreOpenFormEventArgs(FormShowParameter formShowParameter) {
    public FormShowParameter getFormShowParameter() { return formShowParameter; }
}
