/*
 * Stand-in for the shared-service task application's remote pend service: pauses a task waiting to
 * be handled (state 6, autopend set) and resumes a paused one (state 3), on its task_task row in
 * the host's store; any other task is refused with a message.
 */
package kd.ssc.task.stub;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class TaskPendService {

    public Map<String, Object> autoPendTask(Long taskId) {
        return change(taskId, "3", "6", true);
    }

    public Map<String, Object> cancelPendTask(Long taskId) {
        return change(taskId, "6", "3", false);
    }

    private static Map<String, Object> change(Long taskId, String from, String to, boolean autoPend) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject task = taskId == null ? null : DataStore.get("task_task", taskId);
        boolean success = task != null && from.equals(task.getString("state"));
        if (success) {
            task.set("state", to);
            task.set("autopend", autoPend);
            DataStore.save(task);
        } else {
            result.put("msg", "task " + taskId + " is not in state " + from);
        }
        result.put("success", success);
        return result;
    }
}
