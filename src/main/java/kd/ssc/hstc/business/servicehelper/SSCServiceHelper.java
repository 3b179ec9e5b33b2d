/*
 * Calls the remote services of the shared-service task centre application (hstc).
 */
package kd.ssc.hstc.business.servicehelper;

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
}
