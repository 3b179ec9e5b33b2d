/*
 * Stand-in for the platform's hyperlink click listener of an entry.
 */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
