/*
 * What runs around the handling of tasks from a list or a detail page: before, the reasons each
 * task can't be handled now (no longer a current task, paused, or another person's); after, the
 * handled tasks are completed (state from "operationResultType", completion time, pool "2") and
 * moved from task_task to task_taskhistory, with their state changes.
 */
package kd.sdk.ssc.hstc.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.service.TaskServiceHelper;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;

/**
 * 任务处理前后服务
 */
public class TaskHandleService {

    /**
     * Hands out the one shared instance; the holder class is initialised only on the first call,
     * so the instance is created lazily and once.
     */
    public static TaskHandleService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskHandleService INSTANCE = new TaskHandleService();
    }

    /**
     * 处理前校验
     *
     * @return 任务id -> 不能处理的原因，只含有原因的任务
     */
    public Map<Long, List<String>> validateBeforeHandling(IFormView view, List<Long> taskIds,
            Map<String, Object> paramsMap) {
        // Loads all requested tasks in one query and indexes them by id, so the loop below finds
        // only tasks still in task_task; an id missing from the map is treated as a task that no
        // longer exists.
        Map<Long, DynamicObject> taskMap = new HashMap<>();
        for (DynamicObject task : TaskService.getInstance().queryTask("id,state,personid.id",
            new QFilter[] {new QFilter("id", "in", taskIds)})) {
            taskMap.put(task.getLong("id"), task);
        }
        // Insertion-ordered, so the reasons come back in the order of taskIds; a task with no
        // reason never gets a key.
        Map<Long, List<String>> errorTipsMap = new LinkedHashMap<>();
        for (Long taskId : taskIds) {
            DynamicObject task = taskMap.get(taskId);
            // A missing task gives a null state, and that null is what routes it into the first
            // branch.
            String state = task == null ? null : task.getString("state");
            if (state == null) {
                errorTipsMap.computeIfAbsent(taskId, key -> new ArrayList<>()).add(ResManager
                    .loadKDString("任务不存在或已处理完成。", "TaskHandleService_0", "ssc-hstc-business"));
            } else if (TaskService.PAUSE_STATES.contains(state)) {
                errorTipsMap.computeIfAbsent(taskId, key -> new ArrayList<>()).add(ResManager
                    .loadKDString("任务已暂挂，不能处理。", "TaskHandleService_1", "ssc-hstc-business"));
            }
            // This check sits outside the else chain, so a task that is paused and belongs to
            // another user collects two reasons, while a missing task (null state) gets only the
            // first. If an id appears twice in taskIds, its reasons are added twice to the same
            // list.
            if (state != null && task.getLong("personid.id") != RequestContext.get().getCurrUserId()) {
                errorTipsMap.computeIfAbsent(taskId, key -> new ArrayList<>()).add(ResManager
                    .loadKDString("任务的处理人不是当前用户，不能处理。", "TaskHandleService_2", "ssc-hstc-business"));
            }
        }
        return errorTipsMap;
    }

    /**
     * 处理前校验单个任务
     *
     * @return 不能处理的原因，可处理时为空
     */
    public List<String> validateBeforeHandling(IFormView view, Long taskId, Map<String, Object> paramsMap) {
        // Tasks without reasons have no entry, so getOrDefault turns a task that can be handled
        // into an empty list.
        return validateBeforeHandling(view, Collections.singletonList(taskId), paramsMap)
            .getOrDefault(taskId, new ArrayList<>());
    }

    /**
     * 处理后：完成任务并转入任务历史
     */
    public void doSomethingsAfterHandled(IFormView view, List<Long> taskIds, Map<String, Object> paramsMap) {
        // Only a parameter equal to OperationResultType.TERMINATED.getValue() ends the tasks as
        // terminated; a missing value, or any other value, marks them processed.
        String state = OperationResultType.TERMINATED.getValue().equals(paramsMap.get("operationResultType"))
            ? TaskStateEnum.TERMINATED.getValue() : TaskStateEnum.PROCESSED.getValue();
        // One timestamp for the whole batch, so every history row gets the same completion time.
        Date completeTime = new Date();
        MainEntityType taskType = EntityMetadataCache.getDataEntityType(TaskService.TASK_ENTITY);
        DynamicObject[] tasks = BusinessDataServiceHelper.load(taskIds.toArray(), taskType);
        DynamicObject[] histories = new DynamicObject[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            // Each history starts as a copy of its task in the history entity, and sourcetaskid
            // keeps the id of the task it came from.
            histories[i] = TaskServiceHelper.newCopy(tasks[i], TaskService.TASK_HISTORY_ENTITY);
            histories[i].set("sourcetaskid", tasks[i].getLong("id"));
            histories[i].set("state", state);
            histories[i].set("pooltype", TaskPoolTypeEnum.COMPLETE.getValue());
            histories[i].set("completetime", completeTime);
        }
        // The histories are saved before the state changes are moved, so each
        // histories[i].getLong("id") is read after the save; index i pairs each loaded task with
        // the history copied from it.
        SaveServiceHelper.save(histories);
        for (int i = 0; i < tasks.length; i++) {
            TaskServiceHelper.moveStateChangeToHistory(tasks[i].getLong("id"), histories[i].getLong("id"));
        }
        // The current tasks are deleted last, after their data has been copied and their state
        // changes moved, using the ids exactly as passed in.
        DeleteServiceHelper.delete(taskType, taskIds.toArray());
    }

    /**
     * 处理后：完成单个任务
     */
    public void doSomethingsAfterHandled(IFormView view, Long taskId, Map<String, Object> paramsMap) {
        // Wraps the id in a one-element list, so single and batch handling go through the same
        // steps.
        doSomethingsAfterHandled(view, Collections.singletonList(taskId), paramsMap);
    }
}
