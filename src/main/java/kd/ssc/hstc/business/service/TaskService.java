/*
 * Singleton service over the task centre's tasks: current tasks live in task_task and finished
 * ones in task_taskhistory.
 */
package kd.ssc.hstc.business.service;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.common.TaskStateEnum;

/**
 * 任务Service
 */
public class TaskService {

    /**
     * 当前任务实体
     */
    public static final String TASK_ENTITY = "task_task";

    /**
     * 历史任务实体
     */
    public static final String TASK_HISTORY_ENTITY = "task_taskhistory";

    /**
     * 可处理（处理中）的任务状态
     */
    public static final List<String> HANDLING_STATES =
        Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue());

    public static TaskService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskService INSTANCE = new TaskService();
    }

    /**
     * 查询任务数据
     *
     * @param filters      过滤条件
     * @param selectFields 查询字段
     * @param current      true - 当前任务，false - 历史任务
     * @return 任务数据
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String selectFields, boolean current) {
        return QueryServiceHelper.query(current ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields, filters);
    }

    public DynamicObject[] queryTask(String selectFields, QFilter[] filters) {
        return queryTaskData(filters, selectFields, true).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryTaskHistory(String selectFields, QFilter[] filters) {
        return queryTaskData(filters, selectFields, false).toArray(new DynamicObject[0]);
    }

    /**
     * 校验任务是否都还在处理中；否则提示并返回false
     */
    public boolean opValidateTaskIsHandlingState(IFormView view, List<Long> taskIds) {
        QFilter[] filters = {new QFilter("id", "in", taskIds), new QFilter("state", "in", HANDLING_STATES)};
        if (queryTaskData(filters, "id", true).size() == new HashSet<>(taskIds).size()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("任务状态已变更，请刷新后重试。", "TaskService_0",
            "ssc-hstc-business"));
        return false;
    }
}
