// Stands in for the host platform: the parameters a picker list is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private long useOrgId;

    public long getUseOrgId() { return useOrgId; }
    public void setUseOrgId(long useOrgId) { this.useOrgId = useOrgId; }
}
