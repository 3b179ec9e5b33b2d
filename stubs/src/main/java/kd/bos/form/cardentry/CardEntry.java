/*
 * Stand-in for the platform's card entry: an entry of the view's model shown as cards. It keeps
 * the visibility set on each row's child controls ("row:key" -> visible) and its hyperlink
 * listeners; hyperLinkClick() is the host side: a person clicked a field of a row.
 */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class CardEntry extends Control {

    private final List<HyperLinkClickListener> listeners = new ArrayList<>();

    private final Map<String, Boolean> childVisible = new LinkedHashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public IDataModel getModel() {
        return getView().getModel();
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.put(row + ":" + key, visible);
        }
    }

    public Map<String, Boolean> getChildVisible() {
        return childVisible;
    }

    public void hyperLinkClick(String fieldName, int rowIndex) {
        for (HyperLinkClickListener listener : listeners) {
            listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, rowIndex));
        }
    }
}
