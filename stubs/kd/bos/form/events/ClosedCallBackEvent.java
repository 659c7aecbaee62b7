// Stands in for the host platform: the event after a child form closed, with its action id and returned data.
package kd.bos.form.events;

public record ClosedCallBackEvent(String actionId, Object returnData) {
    public String getActionId() { return actionId; }
    public Object getReturnData() { return returnData; }
}
