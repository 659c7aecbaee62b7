// Stands in for the host platform: a data entity holding named values (a row, a filter model, a base record).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Names are case-insensitive; an absent {@code x.id} reads {@code x}; unknown names read as null. */
public class DynamicObject {

    /** Lower-case name -> value, in insertion order. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public Object get(String name) {
        String k = key(name);
        if (!values.containsKey(k) && k.endsWith(".id")) {
            k = k.substring(0, k.length() - 3);
        }
        return values.get(k);
    }

    /** 0 when null. */
    public long getLong(String name) {
        BigDecimal d = toBigDecimal(get(name));
        return d == null ? 0L : d.longValue();
    }

    /** 0 when null. */
    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal d ? d.toPlainString() : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The names set so far (lower case), in insertion order. */
    public Set<String> getProperties() {
        return values.keySet();
    }

    /** Stub-only, shared with DataSet rows: a number or numeric text as a BigDecimal; null or blank gives null. */
    public static BigDecimal toBigDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v.toString().isBlank() ? null : new BigDecimal(v.toString().trim());
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
