/*
 * Stand-in for the platform's listener called after rows were chosen in a base-data field's F7 list.
 */
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent event);
}
