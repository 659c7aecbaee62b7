// Stands in for the host platform: a report column of operation buttons.
package kd.bos.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;

public class ReportOperationColumn extends AbstractReportColumn {
    private final Map<String, LocaleString> operationItems = new LinkedHashMap<>();

    public void addOperationItem(String key, LocaleString caption) { operationItems.put(key, caption); }
    public List<String> getOperationItemKeys() { return new ArrayList<>(operationItems.keySet()); }
    public LocaleString getOperationItemCaption(String key) { return operationItems.get(key); }
}
