/*
 * Stand-in for the platform's form view, as the plug-ins see it.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void invokeOperation(String operationKey);

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void addClientCallBack(String name);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result);

    String getPageId();

    IFormView getViewNoPlugin(String pageId);

    void updateView();

    void sendFormAction(IFormView view);

    void close();

    void setEnable(Boolean enable, int row, String... keys);

    String getServiceAppId(String pageId);

    <T> T getService(Class<T> serviceClass);

    IFormView getView(String pageId);

    IFormView getParentView();

    void showMessage(String message, String detail, MessageTypes type);

    void download(String url);
}
