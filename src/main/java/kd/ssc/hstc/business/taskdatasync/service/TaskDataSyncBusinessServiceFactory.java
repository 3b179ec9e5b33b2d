/*
 * Picks the sync service for a task data-sync record: full or batch.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.hstc.business.taskdatasync.record.TaskDataSyncRecordSaveService;

/**
 * 任务数据同步业务Service工厂
 */
public final class TaskDataSyncBusinessServiceFactory {

    private TaskDataSyncBusinessServiceFactory() {
    }

    /**
     * @param recordId 同步记录主键
     * @return 同步记录对应的同步Service
     */
    public static BaseTaskDataSyncBusinessService createServiceByRecordId(Long recordId) {
        // Loads the record by primary key from the record entity; a missing row gives null, and
        // that is reported as a KDBizException naming the id.
        DynamicObject record = BusinessDataServiceHelper.loadSingle(recordId,
                TaskDataSyncRecordSaveService.RECORD_ENTITY);
        if (record == null) {
            throw new KDBizException("Task data sync record not found: " + recordId);
        }
        return createServiceByRecord(record);
    }

    /**
     * @param record 同步记录
     * @return 同步记录对应的同步Service
     */
    public static BaseTaskDataSyncBusinessService createServiceByRecord(DynamicObject record) {
        // isfullsync true gives the full service, which syncs every task row; otherwise the batch
        // service syncs the ids in the record's idlist.
        if (record.getBoolean("isfullsync")) {
            return new FullTaskDataSyncBusinessService(record);
        }
        return new BatchTaskDataSyncBusinessService(record);
    }
}
