/*
 * Manual check points of a task page: the rows of the page's check-point entry (entryentity) with
 * their tick (checkboxfield). They must all be ticked before a task is passed, and the ticks are
 * stored per task (task_articheckpoint).
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 人工检查点Service
 */
public class ArtiCheckPointService {

    /**
     * Key of the page entry that holds one row per check point with its tick.
     */
    private static final String ENTRY = "entryentity";

    /**
     * Entity holding the ticks saved per task and operation.
     */
    private static final String CHECKPOINT_ENTITY = "task_articheckpoint";

    public static ArtiCheckPointService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ArtiCheckPointService INSTANCE = new ArtiCheckPointService();
    }

    /**
     * 人工检查点是否全部勾选，否则提示
     */
    public static boolean isArtiCheckPointSelected(IFormView view, IDataModel model) {
        // Stops at the first unticked row, so the user sees a single tip however many rows are
        // unticked; a page without the entry, or with an empty entry, passes.
        for (DynamicObject row : checkPoints(model)) {
            if (!row.getBoolean("checkboxfield")) {
                view.showTipNotification(ResManager.loadKDString("请勾选所有人工检查点。", "ArtiCheckPointService_0", "ssc-hstc-business"));
                return false;
            }
        }
        return true;
    }

    /**
     * 按任务保存人工检查点的勾选结果
     */
    public void saveTaskArtiCheckPoint(IDataModel model, DynamicObject[] tasks, boolean isFromTaskList, String key) {
        // Every task receives the same rows from the one page model.
        for (DynamicObject task : tasks) {
            // Null slots in the array are skipped rather than failing the whole save.
            if (task == null) {
                continue;
            }
            QFilter[] taskFilter = new QFilter[] {new QFilter("taskid", "=", task.getLong("id"))};
            // Removes all earlier records of the task first, so each save replaces the task's set
            // instead of appending to it.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(CHECKPOINT_ENTITY),
                    QueryServiceHelper.queryPrimaryKeys(CHECKPOINT_ENTITY, taskFilter, null, -1).toArray());
            List<DynamicObject> saved = new ArrayList<>();
            // One record per page row, keeping the check point, whether it was ticked, and the
            // operation key the save was made for.
            for (DynamicObject row : checkPoints(model)) {
                DynamicObject checkPoint = BusinessDataServiceHelper.newDynamicObject(CHECKPOINT_ENTITY);
                checkPoint.set("taskid", task.getLong("id"));
                checkPoint.set("checkpoint", row.get("checkpoint"));
                checkPoint.set("selected", row.getBoolean("checkboxfield"));
                checkPoint.set("operation", key);
                saved.add(checkPoint);
            }
            // With an empty entry this saves nothing, leaving the task with no records after the
            // delete.
            SaveServiceHelper.save(saved.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Reads the rows from the page model each time; pages whose data entity has no entryentity
     * property yield an empty list instead of failing.
     */
    private static List<DynamicObject> checkPoints(IDataModel model) {
        DynamicObject data = model.getDataEntity(true);
        return data.containsProperty(ENTRY) ? (DynamicObjectCollection) data.get(ENTRY) : new ArrayList<>();
    }
}
