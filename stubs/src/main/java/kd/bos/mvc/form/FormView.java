/*
 * Stand-in for the platform's form view, as the host holds it. It keeps the show parameter, the
 * data model and the plug-ins bound to it, and records what a plug-in asked of the host so that a
 * host, a test or a person can read it: visibility and enable changes, refreshed fields,
 * notifications and messages ("tip: ...", "success: ...", "error: ...", "confirm: ...",
 * "result: ..."), invoked operations, shown forms and client actions ("refresh",
 * "download: url"). It holds a
 * map-backed page cache. The data model fires propertyChanged on the plug-ins on setValue, except
 * between beginInit and endInit. A host closes a shown form or answers the last confirm through
 * closeShownForm and answerConfirm, which route the callback to its plug-in.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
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

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> actions = new ArrayList<>();

    private ConfirmCallBackListener confirmListener;

    private final String pageId = UUID.randomUUID().toString().replace("-", "");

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
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        notifications.add("confirm: " + message);
        confirmListener = listener;
    }

    @Override
    public void showOperationResult(OperationResult result) {
        notifications.add("result: " + (result.isSuccess() ? "success " + result.getSuccessPkIds() : result.getMessage()));
    }

    /**
     * Host side: closes a shown form; its close callback goes to the plug-ins of the callback's
     * class, or to all plug-ins when none is of that class.
     */
    public void closeShownForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
        List<AbstractFormPlugin> targets = new ArrayList<>();
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin.getClass().getName().equals(callBack.getClassName())) {
                targets.add(plugin);
            }
        }
        for (AbstractFormPlugin plugin : targets.isEmpty() ? plugins : targets) {
            plugin.closedCallBack(event);
        }
    }

    /**
     * Host side: answers the last confirm; the answer goes to the listener's plug-in.
     */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void download(String url) {
        actions.add("download: " + url);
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

        private final Map<String, Object> values = new LinkedHashMap<>();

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
            return values.get(name);
        }

        @Override
        public void setValue(String name, Object value) {
            Object oldValue = values.put(name, value);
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
