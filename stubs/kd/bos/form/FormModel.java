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
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

public class FormModel {
    private final FormConfig config;
    private final Consumer<String> onChange;
    private final DynamicObject data = new DynamicObject();

    public FormModel(FormConfig config, Consumer<String> onChange) {
        this.config = config;
        this.onChange = onChange;
        config.filters().forEach(f -> data.set(f.key(), null));
    }

    public DynamicObject getDataEntity() { return data; }
    public Object getValue(String key) { return data.get(key); }

    /** A picker takes ids (text "1,2" or a collection), loaded from its entity; a date text yyyy-MM-dd; empty is null. */
    public void setValue(String key, Object value) {
        FormConfig.Filter filter = config.filter(key);
        Object newValue = filter == null ? value : convert(filter, value);
        if (!Objects.equals(data.get(key), newValue)) {
            data.set(key, newValue);
            onChange.accept(key);
        }
    }

    private static Object convert(FormConfig.Filter filter, Object value) {
        String text = Objects.toString(value, "").trim();
        if (text.isEmpty()) {
            return null;
        }
        switch (filter.type()) {
            case "basedata", "mulbasedata":
                DynamicObjectCollection all = new DynamicObjectCollection();
                for (Object id : value instanceof Collection<?> c ? c : Arrays.asList(text.split(","))) {
                    if (!id.toString().isBlank()) {
                        all.add(load(filter.entity(), Long.parseLong(id.toString().trim())));
                    }
                }
                return all.isEmpty() ? null : filter.type().equals("basedata") ? all.get(0) : all;
            case "date":
                try {
                    return value instanceof String ? new SimpleDateFormat("yyyy-MM-dd").parse(text) : value;
                } catch (ParseException e) {
                    throw new IllegalArgumentException(filter.key() + ": not a date yyyy-MM-dd: " + text, e);
                }
            case "decimal":
                return new BigDecimal(text);
            default:
                return text;
        }
    }

    /** All columns of the entity's row with that id; the id alone when there is no such row. */
    private static DynamicObject load(String entity, long id) {
        DynamicObject obj = new DynamicObject();
        obj.set("id", id);
        try (Connection conn = DB.getConnection();
             PreparedStatement ps = conn.prepareStatement("select * from " + entity + " where id = ?")) {
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    obj.set(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("load " + entity + " " + id + ": " + e.getMessage(), e);
        }
        return obj;
    }
}
