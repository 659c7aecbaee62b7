// Stands in for the host platform: a form's metadata: caption, plug-ins, filter fields and report columns.
package kd.bos.form;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public record FormConfig(String caption, String formPlugin, String dataPlugin, List<Filter> filters, List<Column> columns) {
    /** A filter field; type is basedata, mulbasedata, date, text, decimal or combo; entity names a picker's entity. */
    public record Filter(String key, String type, String label, String entity) { }

    /** A report column; type is text, decimal, date or operation. */
    public record Column(String key, String caption, String type, boolean hyperlink) { }

    public LocaleString getCaption() { return new LocaleString(caption); }
    public List<Column> getColumns() { return columns; }

    /** The filter field with that key, or null. */
    public Filter filter(String key) {
        return filters.stream().filter(f -> f.key().equals(key)).findFirst().orElse(null);
    }
}
