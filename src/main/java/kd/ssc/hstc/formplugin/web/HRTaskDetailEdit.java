/*
 * Plug-in of the HR task page (hstc_taskapprove_acthr). Before the page opens, a task to be
 * handled that no longer waits (gone or cancelled) cancels the opening.
 */
package kd.ssc.hstc.formplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * HR任务详情页面插件
 */
public class HRTaskDetailEdit extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter showParam = e.getFormShowParameter();
        Object ifProcessing = showParam.getCustomParam("ifProcessing");
        if (ifProcessing != null && !ObjectUtils.getBooleanValOfObject(ifProcessing)) {
            return;
        }
        DynamicObject task = TaskService.getInstance().getTaskById("state",
                ObjectUtils.getLongValOfObject(showParam.getCustomParam("taskid")), true);
        if (task == null || TaskStateEnum.CANCEL.getValue().equals(task.getString("state"))) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("任务已处理或已取消，无法打开。", "HRTaskDetailEdit_0", "ssc-hstc-formplugin"));
        }
    }
}
