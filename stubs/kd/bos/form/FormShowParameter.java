// Stands in for the host platform: the parameters a form is opened with.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String appId;
    private String pageId;
    private OperationStatus status;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public OpenStyle getOpenStyle() { return openStyle; }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, Object> params) { customParams.putAll(params); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
}
