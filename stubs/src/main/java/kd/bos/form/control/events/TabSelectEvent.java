/*
 * Stand-in for the platform's tab selection event: the tab control is its source.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {

    public TabSelectEvent(Object source) {
        super(source);
    }
}
