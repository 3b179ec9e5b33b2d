/*
 * Repository of the current tasks (task_task).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads single current tasks by primary key.
 */
public class TaskRepository {

    private static final String ENTITY = "task_task";

    public static TaskRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskRepository INSTANCE = new TaskRepository();
    }

    public DynamicObject queryTaskData(long id, String selectFields) {
        // Gives a read-only row with just the selected fields, or null when the id is no longer in
        // task_task.
        return QueryServiceHelper.queryOne(ENTITY, selectFields, new QFilter("id", "=", id).toArray());
    }
}
