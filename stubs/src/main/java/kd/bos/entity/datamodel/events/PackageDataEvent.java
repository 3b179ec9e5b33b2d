/*
 * Stand-in for the platform's event when one cell of a list row is packaged: the column (its key, or
 * the column itself as the source), the row, and the display value a plug-in may set.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent {

    private final String colKey;

    private Object source;

    private final DynamicObject rowData;

    private Object formatValue;

    public PackageDataEvent(String colKey, DynamicObject rowData) {
        this.colKey = colKey;
        this.rowData = rowData;
    }

    public String getColKey() {
        return colKey;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    public PackageDataEvent(Object source, DynamicObject rowData) {
        this((String) null, rowData);
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
