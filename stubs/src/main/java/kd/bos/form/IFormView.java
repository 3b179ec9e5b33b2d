/*
 * Stand-in for the platform's form view, as the plug-ins see it.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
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

    String getPageId();

    IPageCache getPageCache();

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    <T extends Control> T getControl(String key);

    void updateView();

    void sendFormAction(IFormView view);

    void close();
}
