/*
 * Stand-in for the platform's form view, as the host holds it. It keeps the show parameter, the
 * data model and the plug-ins bound to it, and records what a plug-in asked of the host so that a
 * host, a test or a person can read it: visibility and enable changes, refreshed fields,
 * notifications ("tip: ...", "success: ...", "error: ..."), invoked operations and shown forms. Its
 * controls are made on demand by key (a Label unless the host added another control under that
 * key) and keep what is set on them; the page cache is a map. The data model holds a DynamicObject
 * and fires propertyChanged on the plug-ins on setValue, except between beginInit and endInit.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final Model model = new Model();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final Map<String, Boolean> enable = new LinkedHashMap<>();

    private final List<String> updatedKeys = new ArrayList<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<String> invokedOperations = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, String> cache = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> addControl(new Label(k)));
    }

    public Control addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public Map<String, Boolean> getEnable() {
        return enable;
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    private final class Model extends AbstractFormDataModel {

        private final DynamicObject values = new DynamicObject(new DynamicObjectType(formShowParameter.getFormId()));

        private boolean initializing;

        @Override
        public void beginInit() {
            initializing = true;
        }

        @Override
        public void endInit() {
            initializing = false;
        }

        @Override
        public Object getValue(String name) {
            return values.containsProperty(name) ? values.get(name) : null;
        }

        @Override
        public void setValue(String name, Object value) {
            Object oldValue = getValue(name);
            values.set(name, value);
            if (!initializing) {
                PropertyChangedArgs args = new PropertyChangedArgs(() -> name,
                        new ChangeData[] {new ChangeData(oldValue, value)});
                for (AbstractFormPlugin plugin : plugins) {
                    plugin.propertyChanged(args);
                }
            }
        }

        @Override
        public DynamicObject getDataEntity() {
            return values;
        }
    }
}
