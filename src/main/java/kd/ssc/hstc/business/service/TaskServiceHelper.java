/*
 * Records what happened to a task: one task_statechange row a change, with its attachments.
 */
package kd.ssc.hstc.business.service;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务Service帮助类
 */
public final class TaskServiceHelper {

    private TaskServiceHelper() {
    }

    /**
     * 记录任务状态变更
     *
     * @param task      任务
     * @param state     任务状态
     * @param operation 操作
     * @param attIds    附件id
     */
    public static void insertStateChangeRecord(DynamicObject task, String state, String operation, Set<Long> attIds) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("task_statechange");
        record.set("jobid", task.getLong("id"));
        record.set("oldjobstate", state);
        record.set("newjobstate", state);
        record.set("operation", operation);
        record.set("message", task.containsProperty("apprevalmessage") ? task.getString("apprevalmessage") : null);
        record.set("changetime", new Date());
        DynamicObjectCollection entry = new DynamicObjectCollection();
        for (Long attId : attIds) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("task_statechange_entry");
            row.set("attid", attId);
            entry.add(row);
        }
        record.set("entry", entry);
        SaveServiceHelper.save(new DynamicObject[] {record});
    }
}
