// Stands in for the host platform: a data entity holding named values (a row, a filter model, a base record).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Names are case-insensitive and kept in insertion order. Reading {@code x.id} when no such name
 * exists gives the value of {@code x} (or its id when {@code x} holds a DynamicObject), and
 * {@code x.y} reads {@code y} of a DynamicObject held in {@code x}. Unknown names read as null.
 */
public class DynamicObject {

    /** Lower-case name -> value. */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** Lower-case name -> the name as first set. */
    private final Map<String, String> names = new LinkedHashMap<>();

    public DynamicObject() {
    }

    public DynamicObject(Map<String, ?> values) {
        values.forEach(this::set);
    }

    public void set(String name, Object value) {
        String k = key(name);
        names.putIfAbsent(k, name.trim());
        values.put(k, value);
    }

    public Object get(String name) {
        String k = key(name);
        if (values.containsKey(k)) {
            return values.get(k);
        }
        String base = k.endsWith(".id") ? k.substring(0, k.length() - 3) : null;
        if (base != null && values.containsKey(base)) {
            Object v = values.get(base);
            return v instanceof DynamicObject ? ((DynamicObject) v).get("id") : v;
        }
        int dot = k.indexOf('.');
        if (dot > 0 && values.get(k.substring(0, dot)) instanceof DynamicObject) {
            return ((DynamicObject) values.get(k.substring(0, dot))).get(k.substring(dot + 1));
        }
        return null;
    }

    /** 0 when null; a DynamicObject value gives its id. */
    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        BigDecimal d = toBigDecimal(v);
        return d == null ? 0L : d.longValue();
    }

    /** 0 when null. */
    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    /** null stays null. */
    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) v);
        }
        if (v instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) v);
        }
        return (Date) v;
    }

    /** false when null; numbers are true when not 0, text when "true" or "1". */
    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return toBigDecimal(v).signum() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The names set so far, in insertion order (for printing). */
    public Set<String> getProperties() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(names.values()));
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        values.forEach((k, v) -> shown.put(names.get(k), v));
        return shown.toString();
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    private static BigDecimal toBigDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof BigInteger) {
            return new BigDecimal((BigInteger) v);
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof String) {
            return ((String) v).isBlank() ? null : new BigDecimal(((String) v).trim());
        }
        throw new IllegalArgumentException("Not a number: " + v);
    }
}
