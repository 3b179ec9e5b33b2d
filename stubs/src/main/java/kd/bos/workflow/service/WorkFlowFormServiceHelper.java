/*
 * Stand-in for the platform workflow's form service: the add-sign page of an assignment is shown
 * on the view (form wf_addsign, params taskId and customNodeProp) with the caller's close callback.
 */
package kd.bos.workflow.service;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class WorkFlowFormServiceHelper {

    private WorkFlowFormServiceHelper() {
    }

    public static void openAddSignView(String assignId, IFormView view, CloseCallBack closeCallBack, Map<String, Object> customNodeProp) {
        FormShowParameter para = new FormShowParameter();
        para.setFormId("wf_addsign");
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setCustomParam("taskId", assignId);
        para.setCustomParam("customNodeProp", customNodeProp);
        para.setCloseCallBack(closeCallBack);
        view.showForm(para);
    }
}
