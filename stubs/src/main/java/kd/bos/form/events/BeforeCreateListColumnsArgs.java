/*
 * Stand-in for the platform's event before a list builds its columns: the columns, changeable in
 * place.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public IListColumn getListColumn(String listFieldKey) {
        for (IListColumn column : listColumns) {
            if (column.getListFieldKey().equals(listFieldKey)) {
                return column;
            }
        }
        return null;
    }
}
