/*
 * Drives a collaboration task's detail page that hosts a child bill page. For the "consent"
 * operation, callOperation checks that the task is being handled and passes pre-handling
 * validation, then runs the operation on the child page. When the child page later closes with a
 * successful consent, closedCallBack runs post-handling, shows a notice, clears cached data for
 * "hrcs_activityins" and refreshes the view. Every other operation and close event goes to the
 * base plugin.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.TaskApproveHrConstants;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

public class OnbrdCollaborateDetailEdit extends AbstractHRTaskDetailPlugin implements TaskApproveHrConstants {

    /**
     * The operation key this plugin intercepts; any other operation goes to the base plugin.
     */
    private static final String OP_CONSENT = "consent";

    @Override
    public boolean callOperation(final IFormView currentView, final String entityNumber, final String opNumber,
        final Long bizActivityId, final Map<String, Object> paramsMap) {
        if (OP_CONSENT.equals(opNumber)) { // 同意
            final Long taskId = this.getTaskId();

            // 限制任务不是办理中状态下操作
            if (!TaskService.getInstance()
                .opValidateTaskIsHandlingState(currentView, Lists.newArrayList(taskId))) {
                TaskCommonService.getInstance().updateCurrentView(currentView, true, true, true);
                return false;
            }

            final List<String> errors =
                TaskHandleService.getInstance().validateBeforeHandling(currentView, taskId, new HashMap<>());
            // Any validation error stops the operation before the child page is touched.
            if (!CollectionUtils.isEmpty(errors)) {//校验不通过
                return false;
            }

            final String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
            final Tuple<OperationResult, List<Object>> tuple = TaskCommonService.getInstance()
                .invokeBizOperationAndSendAction(currentView, entityNumber, childPageId, opNumber, null);

            // Success requires a non-null operation result that reports success.
            return tuple.item1 != null && tuple.item1.isSuccess();

        } else {
            return super.callOperation(currentView, entityNumber, opNumber, bizActivityId, paramsMap);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        final Object returnData = closedCallBackEvent.getReturnData();
        final String actionId = closedCallBackEvent.getActionId();

        if ("childviewclose".equals(actionId)) {
            final TaskCommonService taskCommonService = TaskCommonService.getInstance();

            if (returnData instanceof Map) {
                final Map<String, Object> resultMap = (Map<String, Object>) returnData;

                final String opkey = ObjectUtils.getStringValOfObject(resultMap.get("opkey"));

                final boolean success = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));

                // Only a successful consent is handled here. An unsuccessful result or another
                // opkey falls through to the base callback.
                if (success && (OP_CONSENT.equals(opkey))) {
                    final IFormView formView = this.getView();

                    final Map<String, Object> paramsMap = new HashMap<>();
                    // Post-handling gets an empty parameter map, so no result type such as
                    // TERMINATED is passed.
                    TaskHandleService.getInstance().doSomethingsAfterHandled(formView, this.getTaskId(), paramsMap);
                    formView.showSuccessNotification(ResManager.loadKDString("操作成功", "HomTaskDetailEdit_0",
                        "ssc-hstc-formplugin", new Object[0]));

                    // Clears cached business data of the "hrcs_activityins" entity type before the
                    // full refresh below.
                    BusinessDataServiceHelper.removeCache(EntityMetadataCache.getDataEntityType("hrcs_activityins"));
                    taskCommonService.updateCurrentView(formView, true, true, true);

                    // Returning here keeps the base callback from handling the same close again.
                    return;
                }
            }
        }

        // Reached by every other action id, by non-Map return data, and by an unsuccessful or
        // non-consent child close.
        super.closedCallBack(closedCallBackEvent);
    }
}
