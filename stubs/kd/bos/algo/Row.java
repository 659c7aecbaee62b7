// Stands in for the host platform: one row of a DataSet, read by column index or name.
package kd.bos.algo;

import java.math.BigDecimal;

/** Name lookups are case-insensitive, and {@code x.id} falls back to {@code x}; an unknown name throws. */
public interface Row {

    Object get(int index);

    Object get(String field);

    Long getLong(int index);

    Long getLong(String field);

    String getString(String field);

    BigDecimal getBigDecimal(String field);
}
