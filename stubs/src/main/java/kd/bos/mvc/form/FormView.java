/*
 * Stand-in for the platform's form view, as the host holds it. It keeps the show parameter, the
 * data model and the plug-ins bound to it, and records what a plug-in asked of the host so that a
 * host, a test or a person can read it: visibility and enable changes, refreshed fields,
 * notifications ("tip: ...", "success: ...", "error: ...") and invoked operations, shown forms and
 * client actions ("close", "updateView", "sendFormAction:<pageId>"). A shown form gets a child view
 * under its page id (a bill shown by its pk gets the stored bill as its data); closeShownForm routes
 * the close back to the plug-in named by its callback. Controls are made on demand by key; a host
 * adds typed ones with addControl. The data model keeps a data entity and fires propertyChanged on
 * the plug-ins on setValue, except between beginInit and endInit.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DataStore;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final Model model = new Model();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final Map<String, Boolean> enable = new LinkedHashMap<>();

    private final List<String> updatedKeys = new ArrayList<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<String> invokedOperations = new ArrayList<>();

    private static final AtomicLong NEXT_PAGE = new AtomicLong();

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final Map<String, FormView> views = new HashMap<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final List<String> actions = new ArrayList<>();

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId("page" + NEXT_PAGE.incrementAndGet());
        }
        model.data = new DynamicObject(new DynamicObjectType(formShowParameter.getFormId()));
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
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        FormView shown = new FormView(parameter);
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            DynamicObject bill = DataStore.get(parameter.getFormId(), ((BillShowParameter) parameter).getPkId());
            if (bill != null) {
                shown.model.data = bill;
            }
        }
        views.put(parameter.getPageId(), shown);
        shownForms.add(parameter);
    }

    /**
     * Host side: the shown form closed with the given data; its close callback goes to the plug-in
     * of that class, or to all plug-ins when none matches.
     */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        views.remove(shown.getPageId());
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
        boolean matched = false;
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin.getClass().getName().equals(callBack.getClassName())) {
                plugin.closedCallBack(event);
                matched = true;
            }
        }
        if (!matched) {
            for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.closedCallBack(event);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, Control::new);
    }

    /**
     * Host side: the form's control of a given type, as its metadata declares it.
     */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    public void updateView() {
        actions.add("updateView");
    }

    @Override
    public void sendFormAction(IFormView view) {
        actions.add("sendFormAction:" + view.getPageId());
    }

    @Override
    public void close() {
        actions.add("close");
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getActions() {
        return actions;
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

    private final class Model implements IDataModel {

        private DynamicObject data;

        private boolean initializing;

        @Override
        public DynamicObject getDataEntity() {
            return data;
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            return data;
        }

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
            return data.containsProperty(name) ? data.get(name) : null;
        }

        @Override
        public void setValue(String name, Object value) {
            Object oldValue = getValue(name);
            data.set(name, value);
            if (!initializing) {
                PropertyChangedArgs args = new PropertyChangedArgs(() -> name,
                        new ChangeData[] {new ChangeData(oldValue, value)});
                for (AbstractFormPlugin plugin : plugins) {
                    plugin.propertyChanged(args);
                }
            }
        }
    }
}
