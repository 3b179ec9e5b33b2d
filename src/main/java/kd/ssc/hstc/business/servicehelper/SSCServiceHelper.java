/*
 * Calls the remote services of the shared-service task centre application (hstc), and of the
 * shared-service task application (task) that pauses and resumes tasks.
 */
package kd.ssc.hstc.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 共享任务中心微服务调用
 */
public final class SSCServiceHelper {

    /**
     * Holds only static calls, so the class is not meant to be instantiated.
     */
    private SSCServiceHelper() {
    }

    /**
     * Dispatches to the named service and method of the hstc application in the ssc cloud.
     */
    public static Object invokeHSTCService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("ssc", "hstc", serviceName, methodName, args);
    }

    /**
     * 任务审批提交（通过、不通过、暂挂、取消暂挂）
     *
     * @return success "true"/"false"、msg、msgType、billOpResult、billActionResult
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> taskApproveSubmit(Map<String, Object> param) {
        // The remote call returns a plain Object, which is cast to the result map described above.
        return (Map<String, Object>) invokeTaskService("taskApproveSubmit", param);
    }

    /**
     * 取消暂挂
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> cancelPendTask(long taskId, boolean isTaskList, Map<String, Object> param) {
        // The arguments are forwarded in this exact order: task id, whether the call comes from
        // the task list, then the extra parameters.
        return (Map<String, Object>) invokeTaskService("cancelPendTask", taskId, isTaskList, param);
    }

    /**
     * 自动暂挂任务
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> autoPendTask(Long taskId) {
        return (Map<String, Object>) invokeTaskService("autoPendTask", taskId);
    }

    /**
     * 取消暂挂（详情页）
     */
    public static Map<String, Object> cancelPendTask(Long taskId) {
        // A detail-page call sets isTaskList to false with an empty, mutable parameter map. A null
        // taskId fails when it is unboxed to long.
        return cancelPendTask(taskId, false, new HashMap<>());
    }

    /**
     * The varargs are packed into the argument array of the approval service in the task
     * application.
     */
    private static Object invokeTaskService(String methodName, Object... args) {
        return DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskApproveService", methodName, args);
    }
}
