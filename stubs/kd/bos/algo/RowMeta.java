// Stands in for the host platform: the ordered columns of a DataSet, looked up by name case-insensitively.
package kd.bos.algo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RowMeta {

    private final Field[] fields;
    /** Lower-case trimmed name -> index of its first column. */
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = fields.length - 1; i >= 0; i--) {
            index.put(key(fields[i].getName()), i);
        }
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    /** Index of the column, case-insensitive; -1 if absent. */
    public int getFieldIndex(String name) {
        Integer i = index.get(key(name));
        return i == null ? -1 : i;
    }

    /** Like getFieldIndex, but {@code x.id} falls back to {@code x}, and an absent column throws. */
    int indexOf(String name) {
        int i = getFieldIndex(name);
        String k = key(name);
        if (i < 0 && k.endsWith(".id")) {
            i = getFieldIndex(k.substring(0, k.length() - 3));
        }
        if (i < 0) {
            throw new IllegalArgumentException("No field '" + name + "' in " + Arrays.toString(getFieldNames()));
        }
        return i;
    }

    static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return Arrays.toString(getFieldNames());
    }
}
