// Stands in for the host platform: a form's metadata: caption, plug-ins, filter fields and report columns.
package kd.bos.form;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
    /** A filter field; type is basedata, mulbasedata, date, text, decimal or combo; entity names a picker's entity. */
    public record Filter(String key, String type, String label, String entity) { }

    /** A report column; type is text, decimal, date or operation. */
    public record Column(String key, String caption, String type, boolean hyperlink) { }

    private final String caption;
    private final String formPlugin;
    private final String dataPlugin;
    private final List<Filter> filters;
    private final List<Column> columns;

    public FormConfig(String caption, String formPlugin, String dataPlugin, List<Filter> filters, List<Column> columns) {
        this.caption = caption;
        this.formPlugin = formPlugin;
        this.dataPlugin = dataPlugin;
        this.filters = filters;
        this.columns = columns;
    }

    public LocaleString getCaption() { return new LocaleString(caption); }
    public String getFormPlugin() { return formPlugin; }
    public String getDataPlugin() { return dataPlugin; }
    public List<Filter> getFilters() { return filters; }
    public List<Column> getColumns() { return columns; }
}
