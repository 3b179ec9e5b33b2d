/*
 * Records what happened to a task: one task_statechange row a change, with its attachments. When
 * the task moves to task_taskhistory, its rows move to task_statechangehis under the history id.
 */
package kd.ssc.hstc.business.service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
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
        insertStateChangeRecord(task.getLong("id"), state, state, operation,
            task.containsProperty("apprevalmessage") ? task.getString("apprevalmessage") : null, attIds);
    }

    /**
     * 记录任务状态变更
     *
     * @param taskId    任务id
     * @param oldState  原状态
     * @param newState  新状态
     * @param operation 操作
     * @param message   意见
     * @param attIds    附件id
     */
    public static void insertStateChangeRecord(long taskId, String oldState, String newState, String operation, Object message,
            Collection<?> attIds) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("task_statechange");
        record.set("jobid", taskId);
        record.set("oldjobstate", oldState);
        record.set("newjobstate", newState);
        record.set("operation", operation);
        record.set("message", message);
        record.set("changetime", new Date());
        DynamicObjectCollection entry = new DynamicObjectCollection();
        for (Object attId : attIds) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("task_statechange_entry");
            row.set("attid", attId);
            entry.add(row);
        }
        record.set("entry", entry);
        SaveServiceHelper.save(new DynamicObject[] {record});
    }

    /**
     * 任务转入历史：其状态变更记录转入状态变更历史，记在历史任务下
     *
     * @param taskId    任务id
     * @param historyId 历史任务id
     */
    public static void moveStateChangeToHistory(long taskId, long historyId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType("task_statechange");
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("task_statechange", new QFilter("jobid", "=", taskId).toArray(), null, -1);
        DynamicObject[] records = BusinessDataServiceHelper.load(ids.toArray(), type);
        DynamicObject[] histories = new DynamicObject[records.length];
        for (int i = 0; i < records.length; i++) {
            histories[i] = newCopy(records[i], "task_statechangehis");
            histories[i].set("jobid", historyId);
        }
        SaveServiceHelper.save(histories);
        DeleteServiceHelper.delete(type, ids.toArray());
    }

    /**
     * 新建所给实体的对象，带源对象的全部属性值，id待保存时分配
     *
     * @param source 源对象
     * @param entity 新对象的实体
     */
    public static DynamicObject newCopy(DynamicObject source, String entity) {
        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(entity);
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            copy.set(property.getName(), source.get(property.getName()));
        }
        copy.set("id", 0L);
        return copy;
    }
}
