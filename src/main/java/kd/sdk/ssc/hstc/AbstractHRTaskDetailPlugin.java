/*
 * Base of the detail plug-ins that the HR task page (HRTaskDetailEdit) makes for a bill form and
 * hands its view: the page passes them its buttons, each operation clicked, the closed callbacks
 * and the page close. By default an operation runs on the bill of the child page and its success
 * message is shown, and the buttons stay only while the task waits to be handled.
 */
package kd.sdk.ssc.hstc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * HR任务详情插件基类
 */
public abstract class AbstractHRTaskDetailPlugin extends AbstractFormPlugin {

    /**
     * 当前任务id
     */
    public Long getTaskId() {
        return TaskApproveFormHelper.getCustomParam(this.getView(), "taskid", Long.class);
    }

    /**
     * 执行页面按钮的操作
     *
     * @param paramsMap childPageId 子单据页面，successMsg 成功提示
     * @return 是否成功
     */
    public boolean callOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActivityId,
            Map<String, Object> paramsMap) {
        Tuple<OperationResult, List<Object>> tuple = TaskCommonService.getInstance().invokeBizOperationAndSendAction(
                currentView, entityNumber, ObjectUtils.getStringValOfObject(paramsMap.get("childPageId")), opNumber, null);
        boolean success = tuple.item1 != null && tuple.item1.isSuccess();
        String successMsg = ObjectUtils.getStringValOfObject(paramsMap.get("successMsg"));
        if (success && successMsg != null && !successMsg.isEmpty()) {
            currentView.showSuccessNotification(successMsg);
        }
        return success;
    }

    /**
     * 页面按钮：任务待处理时保留，否则不显示
     */
    public List<Map<String, Object>> getCustomBtnInfos(IFormView formView, List<Map<String, Object>> buttonInfos) {
        DynamicObject task = TaskApproveFormHelper.isProcessingTask(formView) ? TaskService.getInstance()
                .getTaskById("state", TaskApproveFormHelper.getCustomParam(formView, "taskid", Long.class), true) : null;
        if (task == null || !TaskService.HANDLING_STATES.contains(task.getString("state"))) {
            return new ArrayList<>();
        }
        return buttonInfos;
    }
}
