// Stands in for the host platform: a listener told when a hyperlink cell is clicked.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
