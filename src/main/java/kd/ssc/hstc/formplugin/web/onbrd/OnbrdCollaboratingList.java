/*
 * Handles two events of a task list: the commit toolbar button and a click on the name link. The
 * commit button turns the selected rows into task ids and runs a front validation, then a back-end
 * state check. Only when both pass does it read each task's billlongid and run the "consent"
 * operation of "hom_activehandle" on those ids. It then runs the after-handled hook and shows
 * success, or shows the operation result, and refreshes the list. The name link opens the task
 * detail page through TaskCommonService instead of the default navigation.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

/*
 *
 * 入职协作列表插件
 */
public final class OnbrdCollaboratingList extends AbstractListPlugin {


    /**
     * Toolbar item key that starts the completion flow; any other key gets only the base class
     * handling.
     */
    private static final String ACT_COMMIT = "act_commit";


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (ACT_COMMIT.equals(itemKey)) {
            // 完成
            IFormView formView = this.getView();
            // Each selected row's primary key becomes one task id; an empty selection gives an
            // empty list, which still goes on to validation.
            List<Long> taskIds = ((IListView)formView).getSelectedRows().stream().map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue())).collect(Collectors.toList());


            Map<String, Object> beforeParamsMap = new HashMap<>(2);
            // On a fresh map putIfAbsent acts like put; these two entries tell the validator the
            // outcome is PROCESSED and the call comes from the list.
            beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
            beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
            // 前置校验
            Map<Long, List<String>> errorTipsMap = TaskHandleService.getInstance().validateBeforeHandling(formView, taskIds, beforeParamsMap);
            // An error for any one task stops the whole batch: the messages are shown and nothing
            // is executed.
            if (errorTipsMap != null && !errorTipsMap.isEmpty()) {
                ShowErrorMsgUtils.showValidateBeforeHandlingMsg(formView, taskIds, errorTipsMap);
                return;
            }
            // 后台二次校验
            boolean validateResult = TaskService.getInstance().opValidateTaskIsHandlingState(formView, taskIds);
            // On failure the list is refreshed, so the user sees the current task states before
            // trying again.
            if (!validateResult) {
                // 如果后台校验不通过则刷新单据列表的显示
                TaskCommonService.getInstance().refreshTaskTreeAndList(formView);
                return;
            }

            // 操作执行
            DynamicObject[] taskInfos = TaskService.getInstance().queryTask(String.join(",", "billlongid", "state"), new QFilter[]{new QFilter("id", "in", taskIds)});
            Object[] billLongIds = Arrays.stream(taskInfos).map(dy->dy.getLong("billlongid")).toArray();
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid","hstc");//当前业务应用的id
            OperationResult operationResult = OperationServiceHelper.executeOperate("consent", "hom_activehandle", billLongIds, option);
            // 如果操作成功则做一些后续的操作
            if(operationResult.isSuccess()){
                Map<String, Object> paramsMap = new HashMap<>(2);
                paramsMap.put("isFromList", true);
                paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
                // The after-handled hook gets the same two flags as the validation, so both see
                // the same context.
                TaskHandleService.getInstance().doSomethingsAfterHandled(formView, taskIds, paramsMap);
                formView.showSuccessNotification(ResManager.loadKDString("操作成功", "HomTaskDetailEdit_0", "ssc-hstc-formplugin",new Object[0]));
            }else {
                formView.showOperationResult(operationResult);
            }
            // 刷新列表
            TaskCommonService.getInstance().refreshTaskTreeAndList(formView);

        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("hom_onbrdcollaborate_onbrdid_ba_em_name".equals(fieldName) ) {
            // Cancelling stops the default hyperlink action, so only the detail page opened below
            // appears.
            args.setCancel(true);

            IFormView formView = this.getView();
            String showPooltype = formView.getFormShowParameter().getCustomParam("showpooltype");
            // The focused row's primary key is taken as the task id of the clicked link.
            long taskId = ObjectUtils.getLongValOfObject(((IListView)formView).getFocusRowPkId());
            boolean ifProcessing = true;

            // Only showpooltype "completed" opens the detail page in non-processing mode; null or
            // any other value keeps ifProcessing true, e.g. "completed" gives false.
            if ("completed".equals(showPooltype)) {
                ifProcessing = false;
            }
            TaskCommonService.getInstance().getDetailPageParameter(this.getView(), taskId, ifProcessing);

        }
    }

}
