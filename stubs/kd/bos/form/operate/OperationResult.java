// Stands in for the host platform: the result of an operation.
package kd.bos.form.operate;

public record OperationResult(boolean success) {
    public boolean isSuccess() { return success; }
}
