/*
 * Stand-in for the platform's event where a list plug-in sets the list's filter and sort order.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String orderBy;

    public SetFilterEvent(Object source) {
        super(source);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
