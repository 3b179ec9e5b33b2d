/*
 * Stand-in for the platform's hyperlink click on a list cell or an entry row: the field whose link
 * was clicked, and the row.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    private int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        this(source, fieldName);
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }
}
