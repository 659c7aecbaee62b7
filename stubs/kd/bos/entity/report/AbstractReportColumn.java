// Stands in for the host platform: a column of a report list.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractReportColumn {
    private String fieldKey;
    private LocaleString caption;
    private boolean hide;

    public String getFieldKey() { return fieldKey; }
    public void setFieldKey(String fieldKey) { this.fieldKey = fieldKey; }
    public LocaleString getCaption() { return caption; }
    public void setCaption(LocaleString caption) { this.caption = caption; }
    public boolean isHide() { return hide; }
    public void setHide(boolean hide) { this.hide = hide; }
}
