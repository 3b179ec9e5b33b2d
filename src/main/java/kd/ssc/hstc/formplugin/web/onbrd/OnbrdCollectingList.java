/*
 * Handles two events of the data-collection task list. The notice button reads the billlongid of
 * every selected task and runs the "donothing_notice" operation of "hom_collectmanagesub" on those
 * bills. It then shows a reminder-success message or the operation result. The employee-name link
 * opens the task detail page.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import java.util.Arrays;
import java.util.List;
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
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 资料收集  -  列表
 */
public final class OnbrdCollectingList extends AbstractListPlugin {


    /**
     * Toolbar item key of the reminder action; other keys get only the base class handling.
     */
    private static final String ACT_NOTICE = "act_notice";

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (ACT_NOTICE.equals(itemKey)) {
            // 通知
            IFormView formView = this.getView();

            // 操作执行
            List<Long> taskIds = ((IListView)formView).getSelectedRows().stream().map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue())).collect(Collectors.toList());

            // The operation targets bills, so only billlongid is queried for the tasks in taskIds.
            DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[]{new QFilter("id", "in", taskIds)});
            Object[] billLongIds = Arrays.stream(taskInfos).map(dy->dy.getLong("billlongid")).toArray();
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid","hstc");//当前业务应用的id
            OperationResult operationResult = OperationServiceHelper.executeOperate("donothing_notice", "hom_collectmanagesub", billLongIds, option);
            // 操作成功则提示
            if(operationResult.isSuccess()){
                formView.showSuccessNotification(ResManager.loadKDString("提醒成功", "HomTaskDetailEdit_1", "ssc-hstc-formplugin",new Object[0]));
            }else {
                // On failure the operation result is shown; the list is not refreshed in either
                // branch.
                formView.showOperationResult(operationResult);
            }

        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // The name column can arrive under an underscore or a dotted field name, so both forms are
        // matched.
        if ("hom_onbrdcollect_onboard_ba_em_name".equals(fieldName) || "hom_onbrdcollect.onboard.ba_em_name".equals(fieldName)) {
            args.setCancel(true);

            IFormView formView = this.getView();
            String showPooltype = formView.getFormShowParameter().getCustomParam("showpooltype");
            long taskId = ObjectUtils.getLongValOfObject(((IListView)formView).getFocusRowPkId());

            boolean ifProcessing = true;

            // A "completed" pool opens the detail page with ifProcessing false; any other value,
            // including null, keeps it true.
            if ("completed".equals(showPooltype)) {
                ifProcessing = false;
            }

            TaskCommonService.getInstance().getDetailPageParameter(this.getView(), taskId, ifProcessing);

        }

    }

}
