// Stands in for the host platform: an operation run on a form.
package kd.bos.form.operate;

public record FormOperate(String operateKey) {
    public String getOperateKey() { return operateKey; }
}
