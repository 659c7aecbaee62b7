// Stands in for the host platform: the ordered columns of a DataSet, looked up by name case-insensitively.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    /** Index of the first column of that name; -1 if absent. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** Like getFieldIndex, but {@code x.id} falls back to {@code x}, and an absent column throws. */
    int indexOf(String name) {
        int i = getFieldIndex(name);
        if (i < 0 && name.trim().toLowerCase().endsWith(".id")) {
            i = getFieldIndex(name.trim().substring(0, name.trim().length() - 3));
        }
        if (i < 0) {
            throw new IllegalArgumentException("No field '" + name + "' in " + Arrays.toString(getFieldNames()));
        }
        return i;
    }
}
