/*
 * Stand-in for the platform's event that formats one list cell: the source is the column, the row
 * is the cell's row; a plug-in may set the text shown.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final DynamicObject rowData;

    private Object formatValue;

    public PackageDataEvent(Object column, DynamicObject rowData) {
        super(column);
        this.rowData = rowData;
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
}
