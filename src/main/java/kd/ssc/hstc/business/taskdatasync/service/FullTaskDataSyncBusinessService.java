/*
 * Full sync: every row of the task entity.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 任务数据全量同步
 */
class FullTaskDataSyncBusinessService extends BaseTaskDataSyncBusinessService {

    FullTaskDataSyncBusinessService(DynamicObject record) {
        super(record);
    }

    @Override
    protected QFilter[] getTaskFilters() {
        return new QFilter[0];
    }
}
