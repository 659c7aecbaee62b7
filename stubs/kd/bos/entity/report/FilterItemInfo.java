// Stands in for the host platform: one filter field's name and value.
package kd.bos.entity.report;

public record FilterItemInfo(String propName, Object value) {
    public String getPropName() { return propName; }
    public Object getValue() { return value; }
}
