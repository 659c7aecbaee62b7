// Stands in for the host platform: an operation run on a form.
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) { this.operateKey = operateKey; }
    public String getOperateKey() { return operateKey; }
}
