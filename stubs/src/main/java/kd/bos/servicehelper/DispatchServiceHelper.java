/*
 * Stand-in for the platform's remote service dispatch. A call names the application, the service
 * and the method; the route table below names the class that answers it: a remote service of this
 * product (hstc) routes to the project's own class. The method of that name taking as many
 * arguments is called on a new instance.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public final class DispatchServiceHelper {

    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("hstc/ISSCTaskSyncDataService", "kd.ssc.hstc.mservice.SSCTaskSyncDataServiceImpl");
        ROUTES.put("bos/FormService", "kd.bos.service.stub.FormService");
        ROUTES.put("task/ITaskApproveService", "kd.ssc.task.mservice.stub.TaskApproveService");
        ROUTES.put("hdm/IHDM2HRCSService", "kd.hr.hdm.mservice.stub.HDM2HRCSService");
        ROUTES.put("gai/GaiPromptService", "kd.ai.gai.stub.GaiPromptService");
        ROUTES.put("hom/IShowFormService", "kd.hr.hom.stub.ShowFormService");
        ROUTES.put("hpdi/IShareService", "kd.swc.hpdi.stub.ShareService");
        ROUTES.put("hcss/IShareService", "kd.swc.hcss.stub.ShareService");
    }

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        String className = ROUTES.get(appId + "/" + serviceName);
        if (className == null) {
            throw new KDBizException("no service " + serviceName + " in application " + appId);
        }
        try {
            Class<?> serviceClass = Class.forName(className);
            for (Method method : serviceClass.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(serviceClass.getDeclaredConstructor().newInstance(), params);
                }
            }
            throw new KDBizException("no method " + methodName + " in service " + serviceName);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDBizException(cause.toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e.toString());
        }
    }

    /**
     * A platform service, served within any application.
     */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService("bos", "bos", serviceName, methodName, params);
    }
}
