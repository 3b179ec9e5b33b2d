/*
 * Calls the remote services of the salary applications (payroll data: hpdi, income proof: hcss).
 */
package kd.ssc.hstc.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 薪酬微服务调用
 */
public final class SWCServiceHelper {

    private SWCServiceHelper() {
    }

    public static Object invokeHPDIService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("swc", "hpdi", serviceName, methodName, args);
    }

    public static Object invokeHCSSService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("swc", "hcss", serviceName, methodName, args);
    }
}
