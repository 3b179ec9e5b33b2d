/*
 * Batch sync: the task rows whose ids the record lists.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

/**
 * 任务数据批量同步
 */
class BatchTaskDataSyncBusinessService extends BaseTaskDataSyncBusinessService {

    BatchTaskDataSyncBusinessService(DynamicObject record) {
        super(record);
    }

    @Override
    protected QFilter[] getTaskFilters() {
        // idlist holds a JSON array of long ids; only tasks whose id is in that list are synced.
        List<Long> idList = SerializationUtils.fromJsonStringToList(record.getString("idlist"), Long.class);
        return new QFilter[] {new QFilter("id", "in", idList)};
    }
}
