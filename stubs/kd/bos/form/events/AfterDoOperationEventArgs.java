// Stands in for the host platform: the event after an operation ran; the source is the operation.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
        super(source);
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() { return operationResult; }
}
