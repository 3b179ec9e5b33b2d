/*
 * Repository of the approval opinion templates (task_appropinions).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Read-only access to the approval opinion templates.
 */
public class TaskAppropinionsRepository {

    private static final String ENTITY = "task_appropinions";

    /**
     * Returns the lazily created singleton.
     */
    public static TaskAppropinionsRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskAppropinionsRepository INSTANCE = new TaskAppropinionsRepository();
    }

    /**
     * Returns every row that matches all the filters, with only the selected fields, as a plain
     * query result rather than loaded entities.
     */
    public DynamicObjectCollection getData(String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(ENTITY, selectFields, filters);
    }
}
