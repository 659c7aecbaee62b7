// Stands in for the host platform: a data column of a report list.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
    private String fieldType;
    private boolean hyperlink;
    private boolean freeze;

    public String getFieldType() { return fieldType; }
    public void setFieldType(String fieldType) { this.fieldType = fieldType; }
    public boolean isHyperlink() { return hyperlink; }
    public void setHyperlink(boolean hyperlink) { this.hyperlink = hyperlink; }
    public boolean isFreeze() { return freeze; }
    public void setFreeze(boolean freeze) { this.freeze = freeze; }
}
