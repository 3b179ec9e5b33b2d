/*
 * Runs one task data sync and keeps its record. The builder names the task entity (task_task or
 * task_taskhistory) and whether the sync is full or covers a batch of changed ids; building gives
 * the batch number. execute saves an hstc_taskdatasyncrecord for the batch, copies the task rows
 * into the configured business task entities and sets the record's status by the outcome.
 */
package kd.ssc.hstc.business.taskdatasync.record;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessServiceFactory;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

/**
 * 任务数据同步记录保存并执行同步
 */
public class TaskDataSyncRecordSaveService {

    /**
     * Logs each execution with its entity, batch and mode.
     */
    private static final Log LOG = LogFactory.getLog(TaskDataSyncRecordSaveService.class);

    /**
     * 任务数据同步记录实体
     */
    public static final String RECORD_ENTITY = "hstc_taskdatasyncrecord";

    /**
     * Last batch number issued by any instance in this JVM, shared by every builder.
     */
    private static final AtomicLong LAST_BATCH_NUMBER = new AtomicLong();

    private final String taskEntityNumber;

    private final boolean fullSync;

    private final String dataChangeType;

    private final List<Long> idList;

    /**
     * Example: two builds in the same millisecond 1000 get 1000 (max(0+1, 1000)) and then 1001
     * (max(1001, 1000)). If the clock then still reads 1000, the next build gets 1002.
     */
    private final Long batchNumber;

    private TaskDataSyncRecordSaveService(Builder builder) {
        this.taskEntityNumber = builder.taskEntityNumber;
        this.fullSync = builder.fullSync;
        this.dataChangeType = builder.dataChangeType;
        // The caller's list is kept by reference, not copied.
        this.idList = builder.idList;
        // 批次号取当前毫秒数，同一毫秒内顺延，保证唯一
        this.batchNumber = LAST_BATCH_NUMBER.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    public Long getBatchNumber() {
        return batchNumber;
    }

    /**
     * 保存同步记录并执行同步
     *
     * @param sendToService 是否直接调用服务同步，"1" - 是
     * @return 是否同步完成
     */
    public boolean execute(String sendToService) {
        // The log is written before anything is saved, so it appears even when the save fails.
        LOG.info("TaskDataSyncRecordSaveService execute, taskEntityNumber:{}, batchNumber:{}, sendToService:{}",
                taskEntityNumber, batchNumber, sendToService);
        // The record is saved as syncing before the sync runs, because the sync service is created
        // from this saved record.
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD_ENTITY);
        record.set("batchnumber", batchNumber);
        record.set("taskentity", taskEntityNumber);
        record.set("isfullsync", fullSync);
        record.set("datachangetype", dataChangeType);
        // A null id list stays null. Otherwise the list is stored as a JSON array, such as [1,2].
        record.set("idlist", idList == null ? null : SerializationUtils.toJsonString(idList));
        record.set("taskstarttime", new Date());
        record.set("syncstatus", TaskRecordSyncStatusEnum.SYNCING.getValue());
        record.set("retrycount", 0);
        SaveServiceHelper.save(new DynamicObject[] {record});

        // The sync service returns the record with its status updated, and that status alone
        // decides the result.
        DynamicObject updateRecord = TaskDataSyncBusinessServiceFactory.createServiceByRecord(record).syncData();
        return TaskRecordSyncStatusEnum.isFinish(updateRecord.getString("syncstatus"));
    }

    /**
     * Fields left unset stay null, or false for fullSync.
     */
    public static class Builder {

        private String taskEntityNumber;

        private boolean fullSync;

        private String dataChangeType;

        private List<Long> idList;

        public Builder setTaskEntityNumber(String taskEntityNumber) {
            this.taskEntityNumber = taskEntityNumber;
            return this;
        }

        public Builder setFullSync(boolean fullSync) {
            this.fullSync = fullSync;
            return this;
        }

        public Builder setDataChangeType(String dataChangeType) {
            this.dataChangeType = dataChangeType;
            return this;
        }

        public Builder setIdList(List<Long> idList) {
            this.idList = idList;
            return this;
        }

        /**
         * Each call draws a fresh batch number, so building twice from the same builder gives two
         * batches.
         */
        public TaskDataSyncRecordSaveService build() {
            return new TaskDataSyncRecordSaveService(this);
        }
    }
}
