/*
 * Syncs the task data that one hstc_taskdatasyncrecord describes. The task rows chosen by the
 * concrete service (all of them, or a batch of ids) are copied, property by property and keeping
 * their ids, into the business task entity of every hstc_biz_taskentity row: its taskentity for
 * task_task, its taskhistoryentity for task_taskhistory. The record ends finished or failed and is
 * saved and returned.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

/**
 * 任务数据同步业务Service
 */
public abstract class BaseTaskDataSyncBusinessService {

    private static final Log LOG = LogFactory.getLog(BaseTaskDataSyncBusinessService.class);

    /**
     * The hstc_taskdatasyncrecord row being synced: syncData reads taskentity and batchnumber from
     * it, the batch subclass reads idlist, and syncData writes syncstatus to it and saves it.
     */
    protected final DynamicObject record;

    protected BaseTaskDataSyncBusinessService(DynamicObject record) {
        this.record = record;
    }

    /**
     * 按同步记录同步任务数据
     *
     * @return 更新后的同步记录
     */
    public DynamicObject syncData() {
        // The source entity number decides two things: which field of each business task entity
        // row names the target, and which entity type the task rows are loaded as.
        String taskEntityNumber = record.getString("taskentity");
        try {
            // Runs inside the try block, so an unsupported entity number throws KDBizException, a
            // RuntimeException, and the record ends FAIL instead of the error reaching the caller.
            String bizTaskEntityField = getBizTaskEntityField(taskEntityNumber);
            // The subclass supplies the filters; the full service passes an empty array, so the
            // query is not narrowed at all.
            List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys(taskEntityNumber, getTaskFilters(), "id", -1);
            // Loads whole objects of the source type so that copyTasks can read every property
            // that type declares.
            DynamicObject[] taskDyArr = BusinessDataServiceHelper.load(pkIds.toArray(),
                    EntityMetadataCache.getDataEntityType(taskEntityNumber));
            // Rows whose field for this source entity is empty are skipped, so a business row can
            // take task copies but no history copies, or the other way round.
            for (DynamicObject bizTaskEntityDy : BizTaskEntityService.getInstance().queryAllDbTable()) {
                String bizTaskEntity = bizTaskEntityDy.getString(bizTaskEntityField);
                if (StringUtils.isNotEmpty(bizTaskEntity)) {
                    // Saves happen one target at a time, so if a later save throws, earlier
                    // targets stay saved even though the record is marked FAIL.
                    SaveServiceHelper.save(copyTasks(taskDyArr, bizTaskEntity));
                }
            }
            // Reached only when every target save returned without throwing.
            record.set("syncstatus", TaskRecordSyncStatusEnum.FINISH.getValue());
        } catch (RuntimeException e) {
            LOG.error("BaseTaskDataSyncBusinessService syncData error, batchNumber:" + record.get("batchnumber"), e);
            record.set("syncstatus", TaskRecordSyncStatusEnum.FAIL.getValue());
        }
        // Runs after both outcomes, so the status is always written; an exception thrown by this
        // update itself is not caught.
        SaveServiceHelper.update(record);
        return record;
    }

    /**
     * @return 本次同步的任务过滤条件
     */
    protected abstract QFilter[] getTaskFilters();

    private static String getBizTaskEntityField(String taskEntityNumber) {
        if (TaskService.TASK_ENTITY.equals(taskEntityNumber)) {
            return "taskentity";
        }
        if (TaskService.TASK_HISTORY_ENTITY.equals(taskEntityNumber)) {
            return "taskhistoryentity";
        }
        throw new KDBizException("Unsupported task entity: " + taskEntityNumber);
    }

    /**
     * Copies by property name, the id included, so each copy keeps its source's primary key; for
     * example 3 loaded tasks give 3 new objects of bizTaskEntity, and an empty input gives an
     * empty array.
     */
    private static DynamicObject[] copyTasks(DynamicObject[] taskDyArr, String bizTaskEntity) {
        DynamicObject[] bizTaskDyArr = new DynamicObject[taskDyArr.length];
        for (int i = 0; i < taskDyArr.length; i++) {
            DynamicObject bizTaskDy = BusinessDataServiceHelper.newDynamicObject(bizTaskEntity);
            for (IDataEntityProperty property : taskDyArr[i].getDynamicObjectType().getProperties()) {
                bizTaskDy.set(property.getName(), taskDyArr[i].get(property.getName()));
            }
            bizTaskDyArr[i] = bizTaskDy;
        }
        return bizTaskDyArr;
    }
}
