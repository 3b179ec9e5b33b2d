/*
 * Calls the remote services of the shared-service task centre application (hstc), and of the
 * shared-service task application (task) that pauses and resumes tasks.
 */
package kd.ssc.hstc.business.servicehelper;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 共享任务中心微服务调用
 */
public final class SSCServiceHelper {

    private SSCServiceHelper() {
    }

    public static Object invokeHSTCService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("ssc", "hstc", serviceName, methodName, args);
    }

    /**
     * 自动暂挂任务
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> autoPendTask(Long taskId) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskPendService", "autoPendTask", taskId);
    }

    /**
     * 取消暂挂任务
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> cancelPendTask(Long taskId) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskPendService", "cancelPendTask", taskId);
    }
}
