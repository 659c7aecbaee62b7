// Stands in for the host platform: the filter values a report query runs with; a missing or empty value reads as null.
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems;

    public FilterInfo(List<FilterItemInfo> filterItems) { this.filterItems = new ArrayList<>(filterItems); }
    public List<FilterItemInfo> getFilterItems() { return filterItems; }
    public DynamicObject getDynamicObject(String key) { return value(key) instanceof DynamicObject d ? d : null; }
    public Date getDate(String key) { return value(key) instanceof Date d ? d : null; }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return value(key) instanceof DynamicObjectCollection c ? c : null;
    }

    public String getString(String key) {
        Object value = value(key);
        return value == null ? null : value instanceof BigDecimal d ? d.toPlainString() : value.toString();
    }

    private Object value(String key) {
        return filterItems.stream().filter(i -> i.getPropName().equals(key)).map(FilterItemInfo::getValue)
            .filter(Objects::nonNull).findFirst().orElse(null);
    }
}
