/*
 * Stand-in for the platform's form view, as the host holds it. It keeps the show parameter, the
 * data model and the plug-ins bound to it, and records what a plug-in asked of the host so that a
 * host, a test or a person can read it: visibility and enable changes, refreshed fields,
 * notifications and messages ("tip: ...", "success: ...", "error: ...", "confirm: ...",
 * "result: ..."), invoked operations, shown forms and client actions ("refresh", "close", "updateView",
 * "sendFormAction:<pageId>", "download: url", client proxy actions "<name> <param as JSON>"). A
 * shown form gets a view of its own, its parent this one, or this one's parent when it opens in
 * place of this one (InCurrentForm) (a bill or base data shown by its pk has the stored row as its
 * data); every view is found by its page id (getView, getViewNoPlugin, getViewByPageId). It holds
 * a map-backed page cache and controls made on demand by key (a Label; a host adds those of
 * another type first), and records control metadata updates and queued client callbacks too. The
 * data model, on a data entity of the form (its entries emptied and filled in batch without
 * events), fires propertyChanged on the plug-ins on setValue, except between beginInit and
 * endInit; a base-data field registered on the form's entity type holds the stored row of the id
 * set (read back whole, or its id as "<field>_id"), a multi-select one an entry of rows
 * fbasedataid / fbasedataid_id; an unset combo field reads as "". A host closes a shown form or
 * answers the last confirm through closeShownForm and answerConfirm, which route the callback to
 * its plug-in.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageTypes;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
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
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final Model model;

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    private final Map<String, Boolean> enable = new LinkedHashMap<>();

    private final List<String> updatedKeys = new ArrayList<>();

    private final List<String> notifications = new ArrayList<>();

    private final List<String> invokedOperations = new ArrayList<>();

    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();

    private final List<String> clientCallBacks = new ArrayList<>();

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> actions = new ArrayList<>();

    private ConfirmCallBackListener confirmListener;

    private static final Map<String, FormView> ALL_VIEWS = new HashMap<>();

    private FormView parent;

    private final IClientViewProxy clientProxy = (name, param) -> actions.add(name + " " + SerializationUtils.toJsonString(param));

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        this.model = new Model(formShowParameter.getFormId());
        ALL_VIEWS.put(formShowParameter.getPageId(), this);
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
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Label label = new Label(k);
            label.setView(this);
            return label;
        });
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public List<String> getClientCallBacks() {
        return clientCallBacks;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        FormView shown = new FormView(parameter);
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        shown.parent = parameter.getOpenStyle().getShowType() == ShowType.InCurrentForm ? parent : this;
        if (pkId != null) {
            DynamicObject bill = DataStore.get(parameter.getFormId(), pkId);
            if (bill != null) {
                shown.model.dataEntity = bill;
            }
        }
        shownForms.add(parameter);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return ALL_VIEWS.get(pageId);
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enable.put(key + "#" + row, value);
        }
    }

    /**
     * The application of the form shown under that page id (bos_formmeta.bizappid).
     */
    @Override
    public String getServiceAppId(String pageId) {
        FormView view = ALL_VIEWS.get(pageId);
        DynamicObject meta = view == null ? null : QueryServiceHelper.queryOne("bos_formmeta", "bizappid",
                new QFilter("number", "=", view.getFormShowParameter().getFormId()).toArray());
        return meta == null ? null : meta.getString("bizappid");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass == IClientViewProxy.class ? (T) clientProxy : null;
    }

    public IClientViewProxy getClientProxy() {
        return clientProxy;
    }

    @Override
    public IFormView getView(String pageId) {
        return ALL_VIEWS.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        notifications.add("message: " + message + ": " + detail);
    }

    public static FormView getViewByPageId(String pageId) {
        return ALL_VIEWS.get(pageId);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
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
    public void download(String url) {
        actions.add("download: " + url);
    }

    @Override
    public void close() {
        actions.add("close");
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

    private final class Model extends AbstractFormDataModel {

        private DynamicObject dataEntity;

        private boolean initializing;

        private Model(String formId) {
            dataEntity = new DynamicObject(new DynamicObjectType(formId));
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
            IDataEntityProperty property = getProperty(name);
            if (name.endsWith("_id") && getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
                Object reference = getValue(name.substring(0, name.length() - 3));
                return reference instanceof DynamicObject ? ((DynamicObject) reference).getLong("id") : 0L;
            }
            if (property instanceof MulBasedataProp && !dataEntity.containsProperty(name)) {
                return new DynamicObjectCollection();
            }
            if (property instanceof ComboProp && !dataEntity.containsProperty(name)) {
                return "";
            }
            return dataEntity.containsProperty(name) ? dataEntity.get(name) : null;
        }

        @Override
        public void setValue(String name, Object value) {
            IDataEntityProperty property = getProperty(name);
            if (property instanceof MulBasedataProp) {
                value = rows((BasedataProp) property, (Object[]) value);
            } else if (property instanceof BasedataProp && !(value instanceof DynamicObject)) {
                value = value == null || "".equals(value) ? null : DataStore.get(((BasedataProp) property).getBaseEntityId(), value);
            }
            dataEntity.set(name, value);
            if (!initializing) {
                PropertyChangedArgs args = new PropertyChangedArgs(() -> name,
                        new ChangeData[] {new ChangeData(value)});
                for (AbstractFormPlugin plugin : plugins) {
                    plugin.propertyChanged(args);
                }
            }
        }

        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            return dataEntity;
        }

        @Override
        public IDataEntityProperty getProperty(String name) {
            if (formShowParameter.getFormId() == null) {
                return null;
            }
            for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(formShowParameter.getFormId()).getProperties()) {
                if (property.getName().equals(name)) {
                    return property;
                }
            }
            return null;
        }

        @Override
        public void setDataChanged(boolean dataChanged) {
        }

        private DynamicObjectCollection rows(BasedataProp property, Object[] ids) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : ids == null ? new Object[0] : ids) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(property.getName()));
                row.set("fbasedataid", DataStore.get(property.getBaseEntityId(), id));
                row.set("fbasedataid_id", id);
                rows.add(row);
            }
            return rows;
        }
    }
}
