/*
 * Base of the detail plug-ins that the HR task page (HRTaskDetailEdit) makes for a bill form and
 * hands its view: the page passes them its buttons, each operation clicked, the closed callbacks
 * and the page close.
 */
package kd.sdk.ssc.hstc;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;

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
}
