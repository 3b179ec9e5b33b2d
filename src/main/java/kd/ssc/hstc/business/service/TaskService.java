/*
 * Singleton service over the task centre's tasks: current tasks live in task_task and finished
 * ones in task_taskhistory.
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

    /**
     * 按id查询任务
     *
     * @param selectFields 查询字段
     * @param taskId       任务id
     * @param current      true - 当前任务，false - 历史任务
     * @return 任务，不存在时为null
     */
    public DynamicObject getTaskById(String selectFields, Long taskId, boolean current) {
        if (taskId == null) {
            return null;
        }
        return QueryServiceHelper.queryOne(current ? TASK_ENTITY : TASK_HISTORY_ENTITY, selectFields,
                new QFilter[] {new QFilter("id", "=", taskId)});
    }

    /**
     * 当前任务是否已取消
     */
    public boolean isCancelState(Long taskId) {
        DynamicObject task = getTaskById("state", taskId, true);
        return task != null && TaskStateEnum.CANCEL.getValue().equals(task.getString("state"));
    }

    /**
     * 按条件和排序查询当前任务
     */
    public DynamicObjectCollection queryCollTask(String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(TASK_ENTITY, selectFields, filters, orderBy);
    }
}
