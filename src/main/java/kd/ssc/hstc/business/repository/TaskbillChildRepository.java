/*
 * Repository of the child settings of a task bill type per task type (task_taskbillchild).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads one child setting of a task bill type.
 */
public class TaskbillChildRepository {

    private static final String ENTITY = "task_taskbillchild";

    public static TaskbillChildRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskbillChildRepository INSTANCE = new TaskbillChildRepository();
    }

    /**
     * The caller supplies the filters, usually bill type and task type; queryOne gives a single
     * match or null when no setting exists.
     */
    public DynamicObject queryTaskbillChildData(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(ENTITY, selectFields, filters);
    }
}
