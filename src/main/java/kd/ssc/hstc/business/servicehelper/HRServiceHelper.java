/*
 * Calls the remote services of the HR applications (personnel changes: hdm, onboarding: hom).
 */
package kd.ssc.hstc.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * HR微服务调用
 */
public final class HRServiceHelper {

    private HRServiceHelper() {
    }

    /**
     * 调用人事异动（hdm）服务
     */
    public static Object invokeHRHdmService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hr", "hdm", serviceName, methodName, args);
    }

    /**
     * 调用入职（hom）服务
     */
    public static Object invokeHRHomService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hr", "hom", serviceName, methodName, args);
    }
}
