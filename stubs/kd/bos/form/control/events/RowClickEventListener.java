// Stands in for the host platform: a listener told when a row of a list is clicked.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) { }
}
