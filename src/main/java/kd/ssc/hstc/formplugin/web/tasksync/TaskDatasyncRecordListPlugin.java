/*
 * Adds a "retry" toolbar action to the hstc_taskdatasyncrecord list that re-runs the sync for one
 * record. The selection must hold exactly one row. validateRetry then reloads that record and
 * stops on a missing or already finished record. Otherwise a service is built from the record id,
 * and its syncData returns the updated record. A finished status bumps retrycount and saves the
 * record, and a non-finished one only shows a tip. The list is refreshed in both cases.
 */
package kd.ssc.hstc.formplugin.web.tasksync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.taskdatasync.service.BaseTaskDataSyncBusinessService;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessServiceFactory;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

/**
 * hstc_taskdatasyncrecord 单据列表插件
 */
public final class TaskDatasyncRecordListPlugin extends AbstractListPlugin {
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        if ("retry".equals(itemKey)) {
            retry();
        }
    }

    private void retry() {
        Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
        // An empty selection returns silently with no message.
        if (primaryKeyValues.length == 0) {
            return;
        }
        if (primaryKeyValues.length > 1) {
            getView().showTipNotification(ResManager.loadKDString("仅支持操作单条数据。",
                    "TaskDatasyncRecordListPlugin_0", "ssc-hstc-formplugin"));
            return;
        }
        // The key used from here on is the focused row's, not the one taken from primaryKeyValues.
        Long focusRowPkId = (Long) getFocusRowPkId();

        // true means stop, and validateRetry has already shown the reason.
        if (validateRetry(focusRowPkId)) {
            return;
        }

        BaseTaskDataSyncBusinessService service = TaskDataSyncBusinessServiceFactory.createServiceByRecordId(focusRowPkId);

        DynamicObject updateRecordDy = service.syncData();

        // The status is read from the record that syncData returned, not queried again.
        String syncstatus = updateRecordDy.getString("syncstatus");
        if (TaskRecordSyncStatusEnum.isFinish(syncstatus)) {
            // Only a successful retry counts, so a record at 2 becomes 3 and failed attempts leave
            // the count unchanged.
            updateRecordDy.set("retrycount", updateRecordDy.getInt("retrycount") + 1);

            // The save happens only on success, so a failed retry writes nothing back here.
            SaveServiceHelper.update(updateRecordDy);

            getView().showSuccessNotification(ResManager.loadKDString("同步成功",
                    "TaskDatasyncRecordListPlugin_1", "ssc-hstc-formplugin"));
        } else {
            getView().showTipNotification(ResManager.loadKDString("数据同步失败，请稍后重试。",
                    "TaskDatasyncRecordListPlugin_2", "ssc-hstc-formplugin"));
        }

        // The refresh runs after both outcomes, but not when validation stopped the retry.
        getView().invokeOperation("refresh");
    }

    /**
     * true - 不用重试，false - 可以重试
     *
     * @param focusRowPkId 同步记录主键
     * @return 是否无需重试
     */
    private boolean validateRetry(Long focusRowPkId) {
        // The record is loaded by id with just the fields the checks need.
        DynamicObject taskdatasyncRecordDy = QueryServiceHelper.queryOne("hstc_taskdatasyncrecord",
                "id,batchnumber,syncstatus,retrycount", new QFilter[] {
                        new QFilter("id", "=", focusRowPkId)
                });
        if (taskdatasyncRecordDy == null) {
            getView().showErrorNotification(ResManager.loadKDString("数据不存在。",
                    "TaskDatasyncRecordListPlugin_4", "ssc-hstc-formplugin"));
            return true;
        }
        String syncstatus = taskdatasyncRecordDy.getString("syncstatus");
        // An already finished record is reported as done and is not synced again.
        if (TaskRecordSyncStatusEnum.isFinish(syncstatus)) {
            getView().showSuccessNotification(ResManager.loadKDString("同步完成。",
                    "TaskDatasyncRecordListPlugin_3", "ssc-hstc-formplugin"));
            return true;
        }
        return false;
    }
}
