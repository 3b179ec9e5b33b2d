/*
 * Signing actions shared by the electronic and paper signing lists. A signing list's rows are
 * tasks whose bills (billlongid) are rows of the list's entity, named by the list key. A toolbar
 * signing action checks the selected tasks: something is selected, a stop takes one task at a time,
 * every task is found among the current tasks and is pending. A stop then asks for confirmation;
 * the other actions open the bills' signing page. When the confirmation is answered yes, or the page
 * closes with data, the action's bill operation (the item key without act_) runs on the bills, its
 * result is shown and the list refreshes.
 */
package kd.ssc.hstc.formplugin.web.contract.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.contract.papersign.PaperSignKDString;

/**
 * 合同签署列表操作Service
 */
public abstract class ContractSignService {

    private static final String STOP_SIGN = "act_stopsign";

    private static final String CACHE_BILL_IDS = "signBillIds";

    /**
     * 查询活动id
     *
     * @param activityKey 活动编码
     * @return 活动id，不存在时为null
     */
    public Long getActivityId(String activityKey) {
        DynamicObject activity = QueryServiceHelper.queryOne("hrcs_activity", "id",
            new QFilter("number", "=", activityKey).toArray());
        return activity == null ? null : activity.getLong("id");
    }

    /**
     * 列表签署操作：校验所选任务后确认或打开签署页面
     */
    protected void signOpOfList(AbstractFormPlugin plugin, IFormView view, ItemClickEvent evt, String listKey) {
        String itemKey = evt.getItemKey();
        String notPendingMsg = getNotPendingMsg(itemKey);
        if (notPendingMsg == null) {
            return;
        }
        Object[] taskIds = ((IListView) view).getSelectedRows().getPrimaryKeyValues();
        if (taskIds.length == 0) {
            view.showTipNotification(PaperSignKDString.emptyData());
            return;
        }
        if (STOP_SIGN.equals(itemKey) && taskIds.length > 1) {
            view.showTipNotification(PaperSignKDString.oneSize());
            return;
        }
        DynamicObjectCollection tasks = TaskService.getInstance().queryTaskData(
            new QFilter("id", "in", Arrays.asList(taskIds)).toArray(), "billlongid,state", true);
        if (tasks.size() < taskIds.length) {
            view.showTipNotification(PaperSignKDString.taskHisNotfound());
            return;
        }
        List<Long> billIds = new ArrayList<>(tasks.size());
        for (DynamicObject task : tasks) {
            if (!TaskStateEnum.TO_BE_AUDIT.getValue().equals(task.getString("state"))) {
                view.showTipNotification(notPendingMsg);
                return;
            }
            billIds.add(task.getLong("billlongid"));
        }
        view.getPageCache().put(CACHE_BILL_IDS, SerializationUtils.toJsonString(billIds));
        if (STOP_SIGN.equals(itemKey)) {
            view.showConfirm(ResManager.loadKDString("确定要终止签署吗？", "ContractSignService_0", "ssc-hstc-formplugin",
                new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener(itemKey, plugin));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(listKey);
        parameter.setCustomParam("billids", billIds);
        parameter.setCloseCallBack(new CloseCallBack(plugin, itemKey));
        view.showForm(parameter);
    }

    /**
     * 签署页面关闭：页面返回数据时执行签署操作
     */
    public void closedCallBack(ClosedCallBackEvent evt, IFormView view, String listKey, AbstractFormPlugin plugin) {
        if (getNotPendingMsg(evt.getActionId()) != null && evt.getReturnData() != null) {
            operate(view, listKey, evt.getActionId());
        }
    }

    /**
     * 终止签署确认：确认后执行终止签署
     */
    public void confirmCallBack(MessageBoxClosedEvent evt, IFormView view, String listKey, AbstractFormPlugin plugin) {
        if (STOP_SIGN.equals(evt.getCallBackId()) && MessageBoxResult.Yes == evt.getResult()) {
            operate(view, listKey, STOP_SIGN);
        }
    }

    private void operate(IFormView view, String listKey, String itemKey) {
        List<Long> billIds = SerializationUtils.fromJsonStringToList(view.getPageCache().get(CACHE_BILL_IDS), Long.class);
        OperateOption option = OperateOption.create();
        option.setVariableValue("currbizappid", "hstc");
        OperationResult result = OperationServiceHelper.executeOperate(itemKey.substring("act_".length()), listKey,
            billIds.toArray(), option);
        if (result.isSuccess() && STOP_SIGN.equals(itemKey)) {
            view.showSuccessNotification(PaperSignKDString.stopSignSuccess());
        } else {
            view.showOperationResult(result);
        }
        ((IListView) view).refresh();
    }

    /**
     * 签署操作对应的非待处理提示，非签署操作为null
     */
    private static String getNotPendingMsg(String itemKey) {
        switch (itemKey) {
            case "act_beginsign":
                return PaperSignKDString.process();
            case STOP_SIGN:
                return PaperSignKDString.processForStop();
            case "act_compsign":
            case "act_companysign":
                return PaperSignKDString.processOfCheck();
            case "act_archive":
                return PaperSignKDString.activityOfProcess();
            default:
                return null;
        }
    }
}
