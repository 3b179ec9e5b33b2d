/*
 * Stand-in for the platform's row click listener of an entry grid (all its methods have defaults).
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
