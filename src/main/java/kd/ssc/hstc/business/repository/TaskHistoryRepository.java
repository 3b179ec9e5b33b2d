/*
 * Repository of the finished tasks (task_taskhistory).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads single rows of finished tasks.
 */
public class TaskHistoryRepository {

    private static final String ENTITY = "task_taskhistory";

    public static TaskHistoryRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskHistoryRepository INSTANCE = new TaskHistoryRepository();
    }

    /**
     * Shortcut for a lookup by primary key that builds an id filter and delegates to the
     * filter-based overload.
     */
    public DynamicObject queryTaskHistoryData(long id, String selectFields) {
        return queryTaskHistoryData(selectFields, new QFilter("id", "=", id).toArray());
    }

    /**
     * queryOne returns one matching row, or null when none matches, so filters should pin down a
     * single history.
     */
    public DynamicObject queryTaskHistoryData(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(ENTITY, selectFields, filters);
    }
}
