/*
 * Stand-in for the shared-service task application's approval service (remote, application
 * "task"): it moves a task on in the host's store by the operation and answers {success
 * "true"/"false", msg, msgType}. Pass ("1") and reject ("2") finish the task into
 * task_taskhistory, pause ("3") and cancel pause ("5") change its state, any other operation is
 * refused; each writes a task_statechange row with the operation, the opinion (the reason for a
 * pause) and the attachments, and a finished task's rows move to task_statechangehis under its
 * history id (TaskServiceHelper writes the row, copies the task and moves its rows). autoPendTask
 * pauses a task waiting to be handled on its own, marking it autopend.
 */
package kd.ssc.task.mservice.stub;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DataStore;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.service.TaskServiceHelper;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;

public class TaskApproveService {

    public Map<String, Object> taskApproveSubmit(Map<String, Object> param) {
        long taskId = ((Number) param.get("taskId")).longValue();
        String operation = (String) param.get("operation");
        if ("5".equals(operation)) {
            return cancelPendTask(taskId, false, param);
        }
        DynamicObject task = DataStore.get("task_task", taskId);
        if (task == null || !TaskStateEnum.TO_BE_AUDIT.getValue().equals(task.getString("state"))) {
            return answer(false, "任务状态已变更，请刷新后重试。");
        }
        if (!Arrays.asList("1", "2", "3").contains(operation)) {
            return answer(false, "请选择审批操作。");
        }
        String oldState = task.getString("state");
        Object message = "3".equals(operation) ? param.get("reason") : param.get("opinion");
        task.set("approveop", operation);
        task.set("apprevalmessage", param.get("opinion"));
        task.set("innermsg", param.get("innerMsg"));
        DynamicObject history = null;
        if ("3".equals(operation)) {
            task.set("state", TaskStateEnum.PAUSE.getValue());
            task.set("pendingopinion", param.get("reason"));
            DataStore.save(task);
        } else {
            task.set("state", "1".equals(operation) ? TaskStateEnum.AUDIT_PASSED.getValue() : TaskStateEnum.AUDIT_NOTPASSED.getValue());
            if ("2".equals(operation)) {
                task.set("decisionitem", param.get("decisionItem"));
                task.set("unpassreasondesc", param.get("withdrawal"));
                task.set("unpassreasondata", param.get("withdrawalIdList") == null ? null : SerializationUtils.toJsonString(param.get("withdrawalIdList")));
                task.set("itemid", param.get("nodeItemId"));
                task.set("decisionitemnew", DataStore.get("task_decisionitem", param.get("curDecisionItem")));
            }
            history = TaskServiceHelper.newCopy(task, "task_taskhistory");
            history.set("sourcetaskid", taskId);
            history.set("pooltype", TaskPoolTypeEnum.COMPLETE.getValue());
            history.set("completetime", new Date());
            DataStore.save(history);
            DataStore.delete("task_task", new Object[] {taskId});
        }
        Map<?, ?> attachments = (Map<?, ?>) param.get("attachment");
        TaskServiceHelper.insertStateChangeRecord(taskId, oldState, task.getString("state"), operation, message,
                attachments == null ? Collections.emptySet() : attachments.keySet());
        if (history != null) {
            TaskServiceHelper.moveStateChangeToHistory(taskId, history.getLong("id"));
        }
        return answer(true, null);
    }

    public Map<String, Object> autoPendTask(Long taskId) {
        DynamicObject task = DataStore.get("task_task", taskId);
        if (task == null || !TaskStateEnum.TO_BE_AUDIT.getValue().equals(task.getString("state"))) {
            return answer(false, "任务状态已变更，请刷新后重试。");
        }
        task.set("state", TaskStateEnum.PAUSE.getValue());
        task.set("autopend", Boolean.TRUE);
        DataStore.save(task);
        TaskServiceHelper.insertStateChangeRecord(taskId, TaskStateEnum.TO_BE_AUDIT.getValue(), task.getString("state"), "3", null,
                Collections.emptySet());
        return answer(true, null);
    }

    public Map<String, Object> cancelPendTask(long taskId, boolean isTaskList, Map<String, Object> param) {
        DynamicObject task = DataStore.get("task_task", taskId);
        if (task == null || !TaskService.PAUSE_STATES.contains(task.getString("state"))) {
            return answer(false, "只有暂挂状态的任务才可以取消暂挂");
        }
        String oldState = task.getString("state");
        task.set("state", TaskStateEnum.TO_BE_AUDIT.getValue());
        DataStore.save(task);
        TaskServiceHelper.insertStateChangeRecord(taskId, oldState, task.getString("state"), "4", null, Collections.emptySet());
        return answer(true, null);
    }

    private static Map<String, Object> answer(boolean success, String msg) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", String.valueOf(success));
        result.put("msg", msg);
        result.put("msgType", success ? null : "warn");
        return result;
    }
}
