/*
 * Repository of the task bill types (task_taskbill): external ERP, bound bill and the task-type entry.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads single task bill types with just the requested fields.
 */
public class TaskbillRepository {

    private static final String ENTITY = "task_taskbill";

    public static TaskbillRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskbillRepository INSTANCE = new TaskbillRepository();
    }

    /**
     * Lookup by the bill type's primary key that builds the id filter and delegates to the
     * filter-based overload.
     */
    public DynamicObject queryTaskbillData(long billTypeId, String selectFields) {
        return queryTaskbillData(selectFields, new QFilter("id", "=", billTypeId).toArray());
    }

    /**
     * Returns one matching row, or null when no bill type passes the filters.
     */
    public DynamicObject queryTaskbillData(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(ENTITY, selectFields, filters);
    }
}
