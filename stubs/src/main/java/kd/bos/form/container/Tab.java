/*
 * Stand-in for the platform's tab container: its current tab (the form's default when made) and
 * its listeners. select() is the host side: a person chose a tab.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private String currentTab;

    private final List<TabSelectListener> listeners = new ArrayList<>();

    public Tab(String key, String currentTab) {
        super(key);
        this.currentTab = currentTab;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void select(String tabKey) {
        currentTab = tabKey;
        for (TabSelectListener listener : listeners) {
            listener.tabSelected(new TabSelectEvent(this));
        }
    }
}
