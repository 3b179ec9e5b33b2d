/*
 * Singleton service shared by the task plug-ins: the show parameters of the task pages.
 */
package kd.ssc.hstc.formplugin.web.common;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;

/**
 * 任务公共Service
 */
public class TaskCommonService {

    public static TaskCommonService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskCommonService INSTANCE = new TaskCommonService();
    }

    /**
     * 任务池列表：the processing (task_task) or completed (task_taskhistory) pool of the centre,
     * of one task type, with the filter serialized when there is one.
     */
    public ListShowParameter getShowParameterTaskpool(long sscId, boolean ifProcess, String taskType, QFilter filter) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("task_taskpool");
        showParameter.setBillFormId(ifProcess ? TaskService.TASK_ENTITY : TaskService.TASK_HISTORY_ENTITY);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("ServiceAppId", "ssc");
        showParameter.setCustomParam("sscid", sscId);
        showParameter.setCustomParam("showpooltype", ifProcess ? "processing" : "completed");
        showParameter.setCustomParam("tasktype", taskType);
        if (filter != null) {
            showParameter.setCustomParam("qfilter", filter.toSerializedString());
        }
        return showParameter;
    }
}
