// Stands in for the host platform: a row of an in-memory DataSet, with the value conversions its getters use.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;

final class MemRow implements Row {

    private final RowMeta meta;
    private final Object[] values;

    MemRow(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[meta.indexOf(field)];
    }

    @Override
    public Long getLong(int index) {
        return toLong(get(index));
    }

    @Override
    public Long getLong(String field) {
        return toLong(get(field));
    }

    @Override
    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        return toBigDecimal(get(field));
    }

    @Override
    public Integer getInteger(String field) {
        Long v = toLong(get(field));
        return v == null ? null : v.intValue();
    }

    @Override
    public Date getDate(String field) {
        return toDate(get(field));
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }

    static Long toLong(Object v) {
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            return ((String) v).isBlank() ? null : new BigDecimal(((String) v).trim()).longValue();
        }
        throw new IllegalArgumentException("Not a number: " + v);
    }

    static BigDecimal toBigDecimal(Object v) {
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

    static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) v);
        }
        if (v instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) v);
        }
        throw new IllegalArgumentException("Not a date: " + v);
    }
}
