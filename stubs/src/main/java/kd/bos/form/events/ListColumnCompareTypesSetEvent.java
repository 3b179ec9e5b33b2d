/*
 * Stand-in for the platform's event when a list column's compare types are set: the column's field
 * key and its combo items, which a plug-in may change.
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ListColumnCompareTypesSetEvent {

    private final String listFieldKey;

    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ListColumnCompareTypesSetEvent(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
