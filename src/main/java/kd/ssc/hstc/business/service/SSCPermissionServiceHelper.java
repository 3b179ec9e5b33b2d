/*
 * Permission checks of the task centre: whether the current user holds a permission item on an
 * entity or page, asked of the platform's permission service. A denial is told to the user on the
 * view, so callers only stop.
 */
package kd.ssc.hstc.business.service;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限校验Service
 */
public class SSCPermissionServiceHelper {

    private SSCPermissionServiceHelper() {
    }

    /**
     * 校验当前用户的权限项
     *
     * @param view         当前页面
     * @param entityNumber 实体或页面编码
     * @param permItem     权限项
     * @return 是否有权限
     */
    public static boolean checkPer(IFormView view, String entityNumber, String permItem) {
        boolean hasPer = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), entityNumber,
            permItem);
        if (!hasPer) {
            view.showTipNotification(ResManager.loadKDString("无该操作的权限。", "SSCPermissionServiceHelper_0",
                "ssc-hstc-business", new Object[0]));
        }
        return hasPer;
    }

    /**
     * 校验当前用户对按钮所映射权限项的权限
     *
     * @param permItemMap  按钮 -> 权限项
     * @param itemKey      按钮
     * @param view         当前页面
     * @param appId        应用
     * @param entityNumber 实体编码
     * @return 是否有权限
     */
    public static boolean checkRole(Map<String, ?> permItemMap, String itemKey, IFormView view, String appId,
            String entityNumber) {
        return checkPer(view, entityNumber, String.valueOf(permItemMap.get(itemKey)));
    }
}
