/*
 * Calls the remote services of the HR applications (onboarding: hom).
 */
package kd.ssc.hstc.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * HR微服务调用
 */
public final class HRServiceHelper {

    private HRServiceHelper() {
    }

    public static Object invokeHRHomService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hr", "hom", serviceName, methodName, args);
    }
}
