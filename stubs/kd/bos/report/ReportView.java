// Stands in for the host platform: a report form's view; fires its events, runs its query, prints what it shows.
package kd.bos.report;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FieldProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/** Every host action is echoed as {@code > action}; what the form shows is printed after it. */
public class ReportView {
    private static final AtomicLong PAGES = new AtomicLong();
    private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    private final FormConfig config;
    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final ReportList reportList = new ReportList("reportlistap");
    private final AbstractReportFormPlugin plugin;
    private final FormModel model;
    private ReportQueryParam queryParam;
    private List<DynamicObject> rows = new ArrayList<>();
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private String filterText;
    private final List<Integer> batchSizes = new ArrayList<>();
    private ListShowParameter lastF7Parameter;
    private final List<String> tips = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private ReportView(String formId) {
        config = FormMetadataCache.getFormConfig(formId);
        if (config == null) {
            throw new IllegalArgumentException("no metadata for form " + formId);
        }
        showParameter.setFormId(formId);
        showParameter.setCaption(config.caption());
        showParameter.setAppId("wtte");
        showParameter.setPageId("page" + PAGES.incrementAndGet());
        controls.put(reportList.getKey(), reportList);
        controls.put("filtergridap", new FilterGrid("filtergridap"));
        for (FormConfig.Filter f : config.filters()) {
            FieldProperty property = new FieldProperty(f.key(), new LocaleString(f.label()));
            controls.put(f.key(), switch (f.type()) {
                case "basedata", "mulbasedata" -> new BasedataEdit(property);
                case "combo" -> new ComboEdit(property);
                default -> new FieldEdit(property);
            });
        }
        // a form without a plug-in gets one that does nothing
        plugin = config.formPlugin().isEmpty() ? new AbstractReportFormPlugin() { } : newInstance(config.formPlugin());
        plugin.setView(this);
        model = new FormModel(config, key -> plugin.propertyChanged(
            new PropertyChangedArgs(((FieldEdit) controls.get(key)).getProperty())));
    }

    /** Opens the form: preOpenForm, initialize, registerListener, afterCreateNewData, afterBindData; then prints combo items and the filter grid. */
    public static ReportView open(String formId) {
        ReportView view = new ReportView(formId);
        view.plugin.preOpenForm(new PreOpenFormEventArgs(view.showParameter));
        view.print("form " + formId + ": " + view.showParameter.getCaption());
        view.print("filter fields: " + view.config.filters().stream().map(f -> f.key() + " " + f.label())
            .collect(Collectors.joining(", ")));
        view.print("report columns: " + view.config.getColumns().stream().map(c -> c.key() + " " + c.caption())
            .collect(Collectors.joining(", ")));
        view.plugin.initialize();
        view.plugin.registerListener(new EventObject(view));
        view.plugin.afterCreateNewData(new EventObject(view));
        view.plugin.afterBindData(new EventObject(view));
        for (Control c : view.controls.values()) {
            if (c instanceof ComboEdit e && !e.getComboItems().isEmpty()) {
                view.print("combo items " + c.getKey() + ": " + String.join(", ", e.getComboItems()));
            } else if (c instanceof FilterGrid g && g.getEntityNumber() != null) {
                view.print("filter grid " + g.getEntityNumber() + ": " + String.join(", ", g.getFilterFields()));
            }
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) { return (T) controls.get(key); }
    public FormModel getModel() { return model; }
    public FormShowParameter getFormShowParameter() { return showParameter; }
    public String getPageId() { return showParameter.getPageId(); }
    /** The show parameter is kept live here, so there is nothing to store. */
    public void cacheFormShowParameter() { }

    /** The parameter of the last query, or one built from the current filter values. */
    public ReportQueryParam getQueryParam() {
        return queryParam != null ? queryParam : new ReportQueryParam(currentFilter());
    }

    public void showTipNotification(String text) {
        tips.add(text);
        print("tip: " + text);
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        print("show " + parameter.getFormId() + ": " + parameter.getCaption() + " "
            + cell(new TreeMap<>(parameter.getCustomParams())));
    }

    /** Pickers take ids ("1,2"), dates yyyy-MM-dd, others text or typed values. */
    public void setValue(String key, Object value) {
        print("> " + key + "=" + cell(value));
        model.setValue(key, value);
    }

    public Object getModelValue(String key) { return model.getValue(key); }

    /** Runs the report query; false when verifyQuery stopped it. */
    public boolean query() {
        print("> query");
        FilterInfo filter = currentFilter();
        ReportQueryParam param = new ReportQueryParam(filter);
        queryParam = param;
        if (!plugin.verifyQuery(param)) {
            return false;
        }
        rows = new ArrayList<>();
        reportList.getReportModel().rows = rows;
        batchSizes.clear();
        AbstractReportListDataPlugin data = newInstance(config.dataPlugin());
        List<Row> all = new ArrayList<>();
        try (DataSet ids = data.queryBatchBy(param)) {
            while (ids != null && ids.hasNext()) {
                all.add(ids.next());
            }
        }
        IReportBatchQueryInfo info = param.byBatchInfo();
        int size = Math.max(1, info.getCountPerBatch());
        // the data plug-in's methods declare Throwable; checked ones are wrapped
        try {
            // no rows still make one (empty) batch
            for (int i = 0; i < Math.max(1, (all.size() + size - 1) / size); i++) {
                List<Row> batch = new ArrayList<>(all.subList(i * size, Math.min(all.size(), (i + 1) * size)));
                info.setCurrentBatch(batch, i);
                DynamicObjectCollection batchRows = new DynamicObjectCollection();
                try (DataSet ds = data.query(param, null)) {
                    String[] names = ds == null ? new String[0] : ds.getRowMeta().getFieldNames();
                    while (ds != null && ds.hasNext()) {
                        Row row = ds.next();
                        DynamicObject obj = new DynamicObject();
                        for (int k = 0; k < names.length; k++) {
                            obj.set(names[k], row.get(k));
                        }
                        batchRows.add(obj);
                    }
                }
                plugin.processRowData(reportList.getKey(), batchRows, param);
                rows.addAll(batchRows);
                batchSizes.add(batch.size());
            }
            columns = data.getColumns(metadataColumns());
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
        FormatShowFilterEvent evt = new FormatShowFilterEvent(filter, filter.getFilterItems().stream()
            .filter(i -> !filterValue(i.getValue()).isEmpty())
            .map(i -> config.filter(i.getPropName()).label() + "：" + filterValue(i.getValue()))
            .collect(Collectors.joining("; ")));
        plugin.formatDisplayFilterField(evt);
        filterText = evt.getFormatedFilterString();
        print("columns:");
        for (AbstractReportColumn c : columns) {
            String line = "  " + c.getFieldKey() + "\t" + Objects.toString(c.getCaption(), "");
            if (c instanceof ReportColumn rc) {
                line += "\t" + rc.getFieldType() + (rc.isHyperlink() ? " hyperlink" : "") + (rc.isFreeze() ? " freeze" : "");
            } else if (c instanceof ReportOperationColumn oc) {
                line += "\toperation " + oc.getOperationItemKeys().stream()
                    .map(k -> k + "=" + oc.getOperationItemCaption(k)).collect(Collectors.joining(","));
            }
            print(line + (c.isHide() ? " hide" : ""));
        }
        print("rows: " + rows.size() + " (batch sizes " + batchSizes.stream().map(String::valueOf)
            .collect(Collectors.joining(",")) + ")");
        for (DynamicObject row : rows) {
            print("  " + columns.stream().map(c -> cell(row.get(c.getFieldKey()))).collect(Collectors.joining("\t")));
        }
        print("filter: " + filterText);
        return true;
    }

    /** Opens a picker: the custom filters added by beforeF7Select, or null when it was cancelled. */
    public List<QFilter> f7(String key) {
        print("> f7 " + key);
        BasedataEdit edit = (BasedataEdit) controls.get(key);
        lastF7Parameter = new ListShowParameter();
        lastF7Parameter.setFormId(config.filter(key).entity());
        lastF7Parameter.setPageId("page" + PAGES.incrementAndGet());
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit.getProperty(), lastF7Parameter);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(evt));
        List<QFilter> filters = evt.isCancel() ? null : evt.getCustomQFilters();
        print("f7 " + key + ": " + (filters == null ? "cancelled" : filters.isEmpty() ? "no filters"
            : filters.stream().map(String::valueOf).collect(Collectors.joining("; "))));
        return filters;
    }

    /** Clicks the hyperlink cell of that field in that row (0-based) of the last query. */
    public void click(int row, String field) {
        print("> click " + row + ":" + field);
        DynamicObject rowData = reportList.getReportModel().getRowData(row);
        if (rowData == null) {
            print("no row " + row);
            return;
        }
        reportList.hyperClickListeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(field, rowData)));
    }

    public void rowClick(int row) {
        print("> rowclick " + row);
        reportList.rowClickListeners.forEach(l -> l.entryRowClick(new RowClickEvent(reportList, row)));
    }

    /** Runs an operation, which succeeds. */
    public void operate(String operateKey) {
        print("> op " + operateKey);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate(operateKey), new OperationResult(true)));
    }

    /** A child form opened with that action id closed and returned the data. */
    public void closed(String actionId, Object returnData) {
        print("> closed " + actionId + ":" + cell(returnData));
        plugin.closedCallBack(new ClosedCallBackEvent(actionId, returnData));
    }

    public List<DynamicObject> getRows() { return rows; }
    public List<AbstractReportColumn> getColumns() { return columns; }
    public String getFilterText() { return filterText; }
    public List<Integer> getBatchSizes() { return batchSizes; }
    public ListShowParameter getLastF7Parameter() { return lastF7Parameter; }
    public List<String> getTips() { return tips; }
    public List<FormShowParameter> getShownForms() { return shownForms; }

    /** Multi-select values are copied, so that a plug-in changing them leaves the model as it was. */
    private FilterInfo currentFilter() {
        List<FilterItemInfo> items = new ArrayList<>();
        for (FormConfig.Filter f : config.filters()) {
            Object value = model.getValue(f.key());
            if (value instanceof DynamicObjectCollection c) {
                DynamicObjectCollection copy = new DynamicObjectCollection();
                copy.addAll(c);
                value = copy;
            }
            items.add(new FilterItemInfo(f.key(), value));
        }
        return new FilterInfo(items);
    }

    private List<AbstractReportColumn> metadataColumns() {
        List<AbstractReportColumn> list = new ArrayList<>();
        for (FormConfig.Column c : config.columns()) {
            AbstractReportColumn column;
            if ("operation".equals(c.type())) {
                column = new ReportOperationColumn();
            } else {
                ReportColumn rc = new ReportColumn();
                rc.setFieldType(c.type().isEmpty() ? "text" : c.type());
                rc.setHyperlink(c.hyperlink());
                column = rc;
            }
            column.setFieldKey(c.key());
            column.setCaption(new LocaleString(c.caption()));
            list.add(column);
        }
        return list;
    }

    /** Filter text of a value: a base record by its name else its id, several joined by commas. */
    private static String filterValue(Object value) {
        if (value instanceof Collection<?> c) {
            return c.stream().map(ReportView::filterValue).collect(Collectors.joining(","));
        }
        if (value instanceof DynamicObject d) {
            String name = d.getString("name");
            return name == null || name.isEmpty() ? Objects.toString(d.get("id"), "") : name;
        }
        if (value instanceof BigDecimal d) {
            return d.toPlainString();
        }
        return value instanceof Date d ? new SimpleDateFormat("yyyy-MM-dd").format(d) : cell(value);
    }

    private static String cell(Object value) {
        if (value instanceof BigDecimal d) {
            return d.stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date d) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (value instanceof DynamicObject d) {
            return filterValue(d);
        }
        if (value instanceof Collection<?> c) {
            return c.stream().map(ReportView::cell).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> cell(e.getKey()) + "=" + cell(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
        }
        return value == null ? "" : value.toString();
    }

    private void print(String line) {
        out.println(line);
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
