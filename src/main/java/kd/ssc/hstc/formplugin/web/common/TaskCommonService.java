/*
 * Singleton service of the task pages shared by the list and detail plug-ins. getDetailPageParameter
 * opens a task in the task detail page (hstc_taskapprove_acthr), with the task's own values as the
 * page's parameters: a processing task is read from the current tasks and opens for editing (the
 * current user's own one as from the personal pool, pooltype-mytask "1"), any other from the task
 * history and opens for viewing. getApproveDetailPageParameter opens it the same
 * way in the approval page (hstc_taskapprove_basehr). refreshTaskTreeAndList refreshes the task list.
 * On a task page, invokeBizOperationAndSendAction runs an operation on the bill of the child page,
 * updateCurrentView refreshes the page (a handled task frees its lock and is then shown from the
 * task history), ifUpdateCurrentView tells whether a closed child page leaves its page open (the
 * task still waits and no close was started) and closeCurrentView closes it without going through
 * the child page again.
 * beforeClosed, as a task page closes, frees the task's lock and refreshes the list that opened it.
 * getShowParameterTaskpool opens a task pool list.
 */
package kd.ssc.hstc.formplugin.web.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveShowFormHelper;

/**
 * 任务页面公共Service
 */
public class TaskCommonService {

    /**
     * 任务详情页
     */
    private static final String TASK_DETAIL_FORM = "hstc_taskapprove_acthr";

    /**
     * 任务审批详情页
     */
    private static final String TASK_APPROVE_FORM = "hstc_taskapprove_basehr";

    private static final String TASK_FIELDS = "id,sourcetaskid,sscid.id,personid.id,billtype.id,tasktypeid.id,"
        + "billlongid,billnumber,billtype.bindbill.number,billtype.isembed,pooltype,state,approveop,apprevalmessage,"
        + "innermsg,decisionitem,unpassreasondesc,unpassreasondata,pendingopinion,rescanopinion";

    public static TaskCommonService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TaskCommonService INSTANCE = new TaskCommonService();
    }

    /**
     * 打开任务详情页
     *
     * @param view         当前页面
     * @param taskId       任务id（已处理任务为历史任务id）
     * @param ifProcessing 是否处理中的任务
     * @return 详情页参数，任务不存在时为null
     */
    public FormShowParameter getDetailPageParameter(IFormView view, Long taskId, Boolean ifProcessing) {
        return showTaskPage(view, TASK_DETAIL_FORM, taskId, ifProcessing);
    }

    /**
     * 打开任务审批详情页
     *
     * @return 审批详情页参数，任务不存在时为null
     */
    public FormShowParameter getApproveDetailPageParameter(IFormView view, Long taskId, Boolean ifProcessing) {
        return showTaskPage(view, TASK_APPROVE_FORM, taskId, ifProcessing);
    }

    /**
     * 刷新任务列表
     */
    public void refreshTaskTreeAndList(IFormView view) {
        if (view instanceof IListView) {
            ((IListView) view).refresh();
        }
    }

    /**
     * 对子页面的单据执行操作，并把子页面的动作发送到前端
     *
     * @return 操作结果（无子页面时为null）和成功的单据id
     */
    public Tuple<OperationResult, List<Object>> invokeBizOperationAndSendAction(IFormView view, String entityNumber,
            String childPageId, String opKey, OperateOption option) {
        IFormView childView = view.getViewNoPlugin(childPageId);
        if (childView == null) {
            return new Tuple<>(null, new ArrayList<>());
        }
        Object billId = childView.getModel().getValue("id");
        OperationResult result = OperationServiceHelper.executeOperate(opKey, entityNumber, new Object[] {billId},
            option == null ? OperateOption.create() : option);
        view.sendFormAction(childView);
        return new Tuple<>(result, result.getSuccessPkIds());
    }

    /**
     * 刷新当前任务页面
     *
     * @param ifReloadTask    任务已处理时改为查看其历史任务
     * @param ifRefreshBill   刷新子单据页面
     * @param ifResetButtons  按任务是否待处理显示或隐藏操作按钮
     */
    public void updateCurrentView(IFormView view, boolean ifReloadTask, boolean ifRefreshBill, boolean ifResetButtons) {
        IPageCache pageCache = view.getPageCache();
        FormShowParameter parameter = view.getFormShowParameter();
        Long taskId = TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class);
        if (ifReloadTask && TaskApproveFormHelper.isProcessingTask(view)
            && TaskService.getInstance().getTaskById("id", taskId, true) == null) {
            DynamicObjectCollection histories = TaskService.getInstance().queryTaskData(
                new QFilter("sourcetaskid", "=", taskId).toArray(), "id", false);
            if (!histories.isEmpty()) {
                TaskApproveFormHelper.releaseMutexCache(view);
                parameter.setCustomParam("taskid", histories.get(0).getLong("id"));
                parameter.setCustomParam("sourcetaskid", taskId);
                parameter.setCustomParam("ifProcessing", Boolean.FALSE);
            }
        }
        IFormView childView = view.getViewNoPlugin(pageCache.get("childPageId"));
        if (ifRefreshBill && childView != null) {
            childView.updateView();
        }
        String buttons = pageCache.get("btnkeys");
        if (ifResetButtons && buttons != null && !buttons.isEmpty()) {
            view.setVisible(TaskApproveFormHelper.isProcessingTask(view), buttons.split(","));
        }
        view.updateView();
    }

    /**
     * 刷新当前任务页面（任务、子单据和按钮）
     */
    public void updateCurrentView(IFormView view) {
        updateCurrentView(view, true, true, true);
    }

    /**
     * 当前页面的任务是否仍待处理且页面未在关闭中，是则刷新页面，否则关闭
     */
    public boolean ifUpdateCurrentView(IFormView view) {
        Long taskId = TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class);
        return !"true".equals(view.getPageCache().get("childview_closing"))
            && TaskApproveFormHelper.isProcessingTask(view)
            && TaskService.getInstance().getTaskById("id", taskId, true) != null;
    }

    /**
     * 关闭当前任务页面，不再经过子页面的关闭
     */
    public void closeCurrentView(IFormView view) {
        view.getPageCache().put("childview_closeskipcheck", "true");
        view.close();
    }

    /**
     * 刷新详情页的任务
     */
    public void refreshDetailTask(IFormView view, boolean ifRefreshBill) {
        updateCurrentView(view, true, ifRefreshBill, true);
    }

    /**
     * 任务页面关闭前：释放任务的互斥锁，刷新打开它的任务列表
     */
    public void beforeClosed(IFormView view, BeforeClosedEvent event) {
        TaskApproveFormHelper.releaseMutexCache(view);
        if (view.getParentView() != null) {
            refreshTaskTreeAndList(view.getParentView());
        }
    }

    private FormShowParameter showTaskPage(IFormView view, String formId, Long taskId, Boolean ifProcessing) {
        DynamicObjectCollection tasks = TaskService.getInstance().queryTaskData(
            new QFilter("id", "=", taskId).toArray(), TASK_FIELDS, ifProcessing);
        if (tasks.isEmpty()) {
            view.showErrorNotification(ResManager.loadKDString("未找到该任务。", "TaskCommonService_0",
                "ssc-hstc-formplugin", new Object[0]));
            return null;
        }
        DynamicObject task = tasks.get(0);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(ifProcessing ? OperationStatus.EDIT : OperationStatus.VIEW);
        TaskApproveShowFormHelper.setCustomParam(parameter, task, ifProcessing, null);
        // 当前用户的待处理任务即我的任务，页面可处理
        if (ifProcessing && task.getLong("personid.id") == RequestContext.get().getCurrUserId()) {
            parameter.setCustomParam("pooltype-mytask", "1");
        }
        view.showForm(parameter);
        return parameter;
    }

    /**
     * 任务池列表：the processing (task_task) or completed (task_taskhistory) pool of the centre,
     * of one task type, with the filter serialized when there is one.
     */
    public ListShowParameter getShowParameterTaskpool(long sscId, boolean ifProcess, String taskType, QFilter filter) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("task_taskpool");
        showParameter.setBillFormId(ifProcess ? TaskService.TASK_ENTITY : TaskService.TASK_HISTORY_ENTITY);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("ServiceAppId", "ssc");
        showParameter.setCustomParam("sscid", sscId);
        showParameter.setCustomParam("showpooltype", ifProcess ? "processing" : "completed");
        showParameter.setCustomParam("tasktype", taskType);
        if (filter != null) {
            showParameter.setCustomParam("qfilter", filter.toSerializedString());
        }
        return showParameter;
    }
}
