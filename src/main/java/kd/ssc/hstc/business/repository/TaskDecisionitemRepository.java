/*
 * Repository of the decision items (task_decisionitem).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Loads single decision items by id.
 */
public class TaskDecisionitemRepository {

    private static final String ENTITY = "task_decisionitem";

    public static TaskDecisionitemRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskDecisionitemRepository INSTANCE = new TaskDecisionitemRepository();
    }

    /**
     * Loads the full entity through the business data service, so the caller gets an object it can
     * change and save; the result for an unknown id is left to loadSingle.
     */
    public DynamicObject loadDataById(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, ENTITY);
    }
}
