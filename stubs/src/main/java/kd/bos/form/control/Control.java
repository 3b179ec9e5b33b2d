/*
 * Stand-in for the platform's control: a key on a view, and the plug-ins listening to its clicks.
 * click() is the host side: a person clicked it.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {

    private final String key;

    private IFormView view;

    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(AbstractFormPlugin plugin) {
        clickListeners.add(plugin);
    }

    public void click() {
        for (AbstractFormPlugin plugin : clickListeners) {
            plugin.click(new EventObject(this));
        }
    }
}
