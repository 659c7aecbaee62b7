// Stands in for the host platform: a form's data model holding the filter values; a change fires a callback.
package kd.bos.form;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

public class FormModel {
    private static final Set<Integer> NO_TABLE = Set.of(42102, 42103, 42104);
    private final List<FormConfig.Filter> filters;
    private final Consumer<String> onChange;
    private final DynamicObject data = new DynamicObject();

    public FormModel(List<FormConfig.Filter> filters, Consumer<String> onChange) {
        this.filters = filters;
        this.onChange = onChange;
        filters.forEach(f -> data.set(f.key(), null));
    }

    public DynamicObject getDataEntity() { return data; }
    public Object getValue(String key) { return data.get(key); }

    /**
     * A picker takes ids (text "1,2", numbers or a collection of them) or DynamicObjects, loaded from its
     * entity's table; a date takes text yyyy-MM-dd; a decimal text or a number; empty text is null.
     */
    public void setValue(String key, Object value) {
        FormConfig.Filter filter = filters.stream().filter(f -> f.key().equals(key)).findFirst().orElse(null);
        Object newValue = filter == null ? value : convert(filter, value);
        if (!Objects.equals(data.get(key), newValue)) {
            data.set(key, newValue);
            onChange.accept(key);
        }
    }

    private static Object convert(FormConfig.Filter filter, Object value) {
        if (value instanceof String s && s.trim().isEmpty() || value == null) {
            return null;
        }
        String text = value.toString().trim();
        switch (filter.type()) {
            case "basedata":
                DynamicObjectCollection one = load(filter.entity(), value);
                return one.isEmpty() ? null : one.get(0);
            case "mulbasedata":
                DynamicObjectCollection all = load(filter.entity(), value);
                return all.isEmpty() ? null : all;
            case "date":
                try {
                    return value instanceof String ? new SimpleDateFormat("yyyy-MM-dd").parse(text) : value;
                } catch (ParseException e) {
                    throw new IllegalArgumentException(filter.key() + ": not a date yyyy-MM-dd: " + text, e);
                }
            case "decimal":
                return value instanceof String || value instanceof Number ? new BigDecimal(text) : value;
            default:
                return text;
        }
    }

    private static DynamicObjectCollection load(String entity, Object value) {
        Collection<?> items = value instanceof Collection<?> c ? c
            : value instanceof String s ? Arrays.asList(s.split(",")) : List.of(value);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Object item : items) {
            if (item instanceof DynamicObject d) {
                result.add(d);
            } else if (item != null && !item.toString().trim().isEmpty()) {
                result.add(load(entity, Long.parseLong(item.toString().trim())));
            }
        }
        return result;
    }

    /** All columns of the entity's row with that id; the id alone when the table or row is missing. */
    private static DynamicObject load(String entity, long id) {
        DynamicObject obj = new DynamicObject();
        obj.set("id", id);
        try (Connection conn = DB.getConnection();
             PreparedStatement ps = conn.prepareStatement("select * from " + entity + " where id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        obj.set(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                }
            }
        } catch (SQLException e) {
            if (!NO_TABLE.contains(e.getErrorCode())) {
                throw new IllegalStateException("load " + entity + " " + id + ": " + e.getMessage(), e);
            }
        }
        return obj;
    }
}
