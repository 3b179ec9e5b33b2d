/*
 * Drives an approval task's detail page that hosts a child bill page, identified by childPageId.
 * callOperation routes each button operation. Reject and fail first pass a permission check and
 * then open a form built by an HR service. Pass validates the task and then runs the bill
 * operation on the child page. Every other operation goes to the base class with a success message
 * attached. closedCallBack finishes the work when those forms close: it auto-pends the task after
 * a successful reject popup and runs post-handling after a successful pass or fail. beforeClosed
 * sends the page close through the child page's "close" operation.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.business.servicehelper.SSCServiceHelper;
import kd.ssc.hstc.common.CallOpShowTypeEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;
import kd.ssc.hstc.util.ObjectUtils;

public class OnbrdApproveTaskDetailEdit extends AbstractHRTaskDetailPlugin {
    private static final Log LOGGER = LogFactory.getLog(OnbrdApproveTaskDetailEdit.class);

    /**
     * Links the CloseCallBack attached to the reject popup in callOperationPop to the matching
     * branch in closedCallBack.
     */
    private static final String ACTIONID_APPROVEREJECT = "approvereject";

    private static final String DONOTHING_SUBMIT = "donothing_submit";
    private static final String DONOTHING_NOTICE = "donothing_notice";
    private static final String DONOTHING_APPROVEREJECT = "donothing_approvereject";
    private static final String DONOTHING_APPROVEFAIL = "donothing_approvefail";
    private static final String DONOTHING_APPROVEPASS = "donothing_approvepass";

    /**
     * Permission item ids passed to checkPer. Reject and fail are checked against separate items.
     */
    public static final String PERM_ITEM_APPROVEREJECT = "1FJ1WR9TI/K5";
    public static final String PERM_ITEM_APPROVERFAIL = "254UXHH2NRKA";

    @Override
    public List<Map<String, Object>> getCustomBtnInfos(final IFormView formView,
        final List<Map<String, Object>> buttonInfos) {
        // Reads three flags from the detail page's custom parameters.
        final boolean ifPending = TaskApproveFormHelper.getCustomParam(this.getView(), "ifPending", Boolean.class);
        final boolean ifAutoPending = TaskApproveFormHelper.getCustomParam(this.getView(), "ifAutoPending", Boolean.class);
        final String activityNumber = TaskApproveFormHelper.getCustomParam(this.getView(), "activityNumber");

        // Only when the task is pending, was auto-pended and belongs to activity
        // "hom_onbrdapprove" is the base button customization skipped. In that case the incoming
        // buttons are returned unchanged.
        if (ifPending && ifAutoPending && "hom_onbrdapprove".equals(activityNumber)) {
            return buttonInfos;
        }
        return super.getCustomBtnInfos(formView, buttonInfos);
    }

    @Override
    public boolean callOperation(final IFormView currentView, final String entityNumber, final String opNumber,
        final Long bizActiviyId, final Map<String, Object> paramsMap) {
        // The child page id is read as a string. In the default branch it is written back into
        // paramsMap, so the base class receives the converted value.
        final String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));

        if (DONOTHING_APPROVEREJECT.equals(opNumber) || DONOTHING_APPROVEFAIL.equals(opNumber)) {
            boolean checkPermission;
            if (DONOTHING_APPROVEREJECT.equals(opNumber)) {
                checkPermission = SSCPermissionServiceHelper.checkPer(currentView, entityNumber, PERM_ITEM_APPROVEREJECT);

            } else {
                checkPermission = SSCPermissionServiceHelper.checkPer(currentView, entityNumber, PERM_ITEM_APPROVERFAIL);
            }

            // A failed permission check returns false here without showing any message of its own.
            if (!checkPermission) {
                return false;
            }

            return this.callOperationPop(currentView, entityNumber, opNumber, bizActiviyId, childPageId);

        } else if (DONOTHING_APPROVEPASS.equals(opNumber)) {//审批通过
            // Any validation error aborts before the bill operation runs.
            final List<String> errorMsgs = TaskHandleService.getInstance()
                .validateBeforeHandling(this.getView(), this.getTaskId(), new HashMap<>());

            if (!CollectionUtils.isEmpty(errorMsgs)) {
                return false;
            }

            // 调用单据的业务操作
            final Tuple<OperationResult, List<Object>> tuple =
                TaskCommonService.getInstance().invokeBizOperationAndSendAction(currentView, entityNumber, childPageId, opNumber, null);

            // A missing operation result counts as failure just like an unsuccessful one.
            return tuple.item1 != null && tuple.item1.isSuccess();

        } else {
            paramsMap.put("childPageId", childPageId);
            // Only submit and notice carry a successMsg. Other operations reach the base call
            // without one.
            if (DONOTHING_SUBMIT.equals(opNumber)) {
                paramsMap.put("successMsg",
                    ResManager.loadKDString("提交成功", "HomTaskDetailEdit_0", "ssc-hstc-formplugin", new Object[0]));

            } else if (DONOTHING_NOTICE.equals(opNumber)) {
                paramsMap.put("successMsg",
                    ResManager.loadKDString("提醒成功", "HomTaskDetailEdit_1", "ssc-hstc-formplugin", new Object[0]));
            }
            final boolean isSuccess = super.callOperation(currentView, entityNumber, opNumber, bizActiviyId, paramsMap);
            // Only a successful submit cancels the task's pending state. The service result is
            // just logged.
            if (DONOTHING_SUBMIT.equals(opNumber) && isSuccess) {
                final Map<String, Object> resultMap = SSCServiceHelper.cancelPendTask(this.getTaskId());
                LOGGER.info("resultMap:{}", resultMap);
            }

            // Every operation except notice refreshes the detail view, whether or not it
            // succeeded.
            if (!DONOTHING_NOTICE.equals(opNumber)) {
                TaskCommonService.getInstance().updateCurrentView(this.getView(), false, false, false);
            }

            return isSuccess;
        }
    }

    private boolean callOperationPop(final IFormView currentView, final String entityNumber, final String opNumber,
        final Long bizActiviyId, final String childPageId) {
        // The only parameter sent to the HR service is the child page id under "pageId".
        final Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
        params.put("pageId", childPageId);
        // The service reply is read for "success", "showtype" and "errmsg", and for
        // "formshowparameter" when a form is to be shown.
        final Map<String, Object> resultMap = (Map<String, Object>) HRServiceHelper
            .invokeHRHomService("IShowFormService", "getShowParameterByOp", new Object[] {
                entityNumber, opNumber, bizActiviyId, params});
        final boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
        final String showtype = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
        final String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));

        // 判断操作是否能执行
        if (!ifSuccess) {
            // The service's error message is shown, and the caller gets false.
            currentView.showErrorNotification(msg);
            return false;
        }

        if (CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showtype)) {
            final FormShowParameter formShowParameter = (FormShowParameter) resultMap.get("formshowparameter");

            // Reject on "hom_collectapproveing" is opened from the detail view itself with a close
            // callback. When the popup closes, closedCallBack receives the approvereject action
            // id.
            if ("hom_collectapproveing".equals(entityNumber)
                && DONOTHING_APPROVEREJECT.equals(opNumber)) {
                formShowParameter.setCloseCallBack(
                    new CloseCallBack("kd.ssc.hstc.formplugin.web.HRTaskDetailEdit", ACTIONID_APPROVEREJECT));
                formShowParameter.setCustomParam("showway", "hstc");
                currentView.showForm(formShowParameter);

            } else {
                // Every other form is shown from the child view. sendFormAction then pushes that
                // child view's pending actions to the client.
                final IFormView childView = currentView.getViewNoPlugin(childPageId);
                childView.showForm(formShowParameter);
                currentView.sendFormAction(childView);
            }

        } else {
            // Show types other than a form are passed to showMsg with the service message.
            CallOpShowTypeEnum.showMsg(currentView, showtype, msg);
        }

        // Always true at this point, since a failed service reply has already returned false.
        return ifSuccess;
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        final Object returnData = closedCallBackEvent.getReturnData();
        final String actionId = closedCallBackEvent.getActionId();
        // Only a popup that returns the string "success" auto-pends the task and refreshes the
        // view. Any other return value is ignored here.
        if (ACTIONID_APPROVEREJECT.equals(actionId)
            && "success".equals(ObjectUtils.getStringValOfObject(returnData))) {
            // 自动挂起任务
            final Map<String, Object> resultMap = SSCServiceHelper.autoPendTask(this.getTaskId());
            LOGGER.info("resultMap:{}", resultMap);
            this.getView().updateView();

        } else if ("childviewclose".equals(actionId)) {
            final TaskCommonService taskCommonService = TaskCommonService.getInstance();

            if (returnData instanceof Map) {
                final Map<String, Object> resultMap = (Map<String, Object>) returnData;
                final String opkey = ObjectUtils.getStringValOfObject(resultMap.get("opkey"));
                final boolean success = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));

                // Only a successful pass or fail finishes the task. A Map with any other opkey, or
                // with success false, leads to no refresh at all.
                if (success && (DONOTHING_APPROVEFAIL.equals(opkey)
                    || DONOTHING_APPROVEPASS.equals(opkey))) {
                    final Map<String, Object> paramsMap = new HashMap<>();
                    // Fail sends operationResultType TERMINATED. Pass sends an empty map to the
                    // post-handling service.
                    if (DONOTHING_APPROVEFAIL.equals(opkey)) {//审批失败，流程结束
                        paramsMap.put("operationResultType", OperationResultType.TERMINATED.getValue());
                    }

                    TaskHandleService.getInstance().doSomethingsAfterHandled(this.getView(), this.getTaskId(),
                        paramsMap);

                    this.getView().showSuccessNotification(
                        ResManager.loadKDString("操作成功", "AbstractHRTaskDetailPlugin_0", "ssc-hstc-formplugin",
                            new Object[0]));
                    taskCommonService.updateCurrentView(this.getView(), true, true, true);
                }

            } else if (taskCommonService.ifUpdateCurrentView(this.getView())) {
                taskCommonService.updateCurrentView(this.getView());

            } else {
                taskCommonService.closeCurrentView(this.getView());
            }

        } else {
            super.closedCallBack(closedCallBackEvent);
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent beforeClosedEvent) {
        final IFormView detailView = this.getView();

        // 如果子界面已经关闭, 则跳过
        final boolean ifSkipCheck = ObjectUtils.getBooleanValOfObject(
            detailView.getPageCache().get("childview_closeskipcheck"));

        if (ifSkipCheck) {
            return;
        }

        // 获取子单据页面
        final String childPageId = detailView.getPageCache().get("childPageId");
        IFormView childView = null;

        // If looking up the child view throws, the error is logged and childView stays null, so
        // the page closes normally.
        try {
            childView = detailView.getViewNoPlugin(childPageId);

        } catch (final Throwable throwable) {
            LOGGER.error(throwable);
        }

        // 如果子界面存在, 则触发界面关闭校验
        if (childView != null) {
            try {
                // The close is cancelled before the child page's "close" operation is invoked, so
                // the child page handles the close. The activityNumber custom parameter is used as
                // the entity number.
                beforeClosedEvent.setCancel(true);
                final String pageNumber = detailView.getFormShowParameter().getCustomParam("activityNumber");
                TaskCommonService.getInstance().invokeBizOperationAndSendAction(detailView, pageNumber, childPageId,
                    "close", null);

            } catch (final Throwable throwable) {
                LOGGER.error(throwable);
                // If invoking the close operation throws, the cancel is undone so the detail page
                // can still close.
                beforeClosedEvent.setCancel(false);
            }
        }
    }
}
