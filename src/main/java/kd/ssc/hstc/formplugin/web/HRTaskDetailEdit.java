/*
 * Plug-in of the HR task page (hstc_taskapprove_acthr). Before the page opens, a task to be
 * handled that no longer waits (gone or cancelled), or that another page holds in the personal
 * pool, cancels the opening. On open it reads the task named by its parameters, shows the task's
 * bill in a child view (page id kept as childPageId), makes the detail plug-ins configured for the
 * bill's form and hands them this page; they pass on the operation buttons, which show in the
 * personal pool only. A click on a button runs the operation through the plug-ins once the page
 * has loaded and the task is not cancelled; "nexttask" opens the next task. Closed callbacks and
 * the page close go to the plug-ins too; a close a plug-in hands to the child page is marked in
 * the page cache (childview_closing). The personal-pool mutex is held while the page is open, and
 * the audit and pause records are shown.
 */
package kd.ssc.hstc.formplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.ssc.hstc.business.service.DetailPluginConfService;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.helper.MutexCacheHelper;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * HR任务详情页面插件
 */
public class HRTaskDetailEdit extends AbstractFormPlugin {

    /**
     * Page cache key for the bill child view's page id; itemClick passes this id to the plugins as
     * childPageId.
     */
    private static final String CHILD_PAGE_ID = "childPageId";

    /**
     * Page cache key for the comma-joined visible button keys; itemClick runs only operations
     * whose key is in this list.
     */
    private static final String BUTTON_KEYS = "btnkeys";

    /**
     * Built lazily by getDetailPlugins and kept for the life of this plugin instance.
     */
    private List<AbstractHRTaskDetailPlugin> detailPlugins;

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter showParam = e.getFormShowParameter();
        // An explicit false skips every check; a missing value or true means the task is checked.
        Object ifProcessing = showParam.getCustomParam("ifProcessing");
        if (ifProcessing != null && !ObjectUtils.getBooleanValOfObject(ifProcessing)) {
            return;
        }
        DynamicObject task = TaskService.getInstance().getTaskById("state",
                ObjectUtils.getLongValOfObject(showParam.getCustomParam("taskid")), true);
        // A task that is not found, or whose state is CANCEL ("13"), blocks the opening.
        if (task == null || TaskStateEnum.CANCEL.getValue().equals(task.getString("state"))) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("任务已处理或已取消，无法打开。", "HRTaskDetailEdit_0", "ssc-hstc-formplugin"));
        } else if ("1".equals(showParam.getCustomParam("pooltype-mytask"))
                && MutexCacheHelper.containsMutexCache(String.valueOf((Object) showParam.getCustomParam("taskid")))) {
            // The mutex check applies only to pages opened from the personal pool (pooltype-mytask
            // "1").
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("任务已在其他页面打开，无法重复打开。", "HRTaskDetailEdit_3", "ssc-hstc-formplugin"));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = this.getView();
        // Decides whether the bill opens in EDIT or VIEW mode, and is also passed to the task
        // lookup.
        boolean processing = TaskApproveFormHelper.isProcessingTask(view);
        DynamicObject task = TaskService.getInstance().getTaskById("state,billlongid,billtype,autopend",
                TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class), processing);
        if (task == null) {
            view.showErrorNotification(ResManager.loadKDString("未找到该任务。", "HRTaskDetailEdit_1", "ssc-hstc-formplugin"));
            return;
        }
        // The bill type's bound bill number serves as both the child form id and the key for the
        // detail-plugin configuration.
        String billForm = task.getString("billtype.bindbill.number");
        FormShowParameter showParam = view.getFormShowParameter();
        // activityNumber must be set before getDetailPlugins is first called further down, because
        // that method reads it and then caches its result.
        showParam.setCustomParam("activityNumber", billForm);
        // Only state PAUSE ("6") counts as pending; the pause sub-states 10–12 give false.
        showParam.setCustomParam("ifPending", TaskStateEnum.PAUSE.getValue().equals(task.getString("state")));
        showParam.setCustomParam("ifAutoPending", ObjectUtils.getBooleanValOfObject(task.get("autopend")));

        // 子页面展示任务单据
        BillShowParameter billParam = new BillShowParameter();
        billParam.setFormId(billForm);
        billParam.setPkId(task.getLong("billlongid"));
        billParam.setStatus(processing ? OperationStatus.EDIT : OperationStatus.VIEW);
        billParam.getOpenStyle().setShowType(ShowType.InContainer);
        billParam.getOpenStyle().setTargetKey("billcontainer");
        // The child view's close comes back as "childviewclose" through closedCallBack, which
        // forwards it to the plugins.
        billParam.setCloseCallBack(new CloseCallBack(this, "childviewclose"));
        view.showForm(billParam);
        // The page id is kept so that button operations can address the child bill page.
        this.getPageCache().put(CHILD_PAGE_ID, billParam.getPageId());
        TaskApproveFormHelper.setShowBillcontainerPageId(view, billParam.getPageId());
        // The activity instance whose billid equals the task's bill; when no such row exists,
        // bizActivityId is never cached and the plugins receive null.
        DynamicObject activityIns = QueryServiceHelper.queryOne("hrcs_activityins", "id",
                new QFilter("billid", "=", task.getLong("billlongid")).toArray());
        if (activityIns != null) {
            this.getPageCache().put("bizActivityId", activityIns.getString("id"));
        }

        // 详情插件定制操作按钮
        List<Map<String, Object>> buttonInfos = new ArrayList<>();
        for (String opKey : DetailPluginConfService.getInstance().getDetailButtons(billForm)) {
            Map<String, Object> buttonInfo = new HashMap<>(2);
            buttonInfo.put("key", opKey);
            buttonInfos.add(buttonInfo);
        }
        // Each plugin receives the list the previous plugin returned, so plugin order matters and
        // any plugin may add or drop buttons.
        for (AbstractHRTaskDetailPlugin plugin : getDetailPlugins()) {
            buttonInfos = plugin.getCustomBtnInfos(view, buttonInfos);
        }
        List<String> buttonKeys = new ArrayList<>();
        // Every key value is cast to String; a plugin that puts a non-String key makes this cast
        // throw ClassCastException.
        for (Map<String, Object> buttonInfo : buttonInfos) {
            buttonKeys.add((String) buttonInfo.get("key"));
        }
        // 只有个人任务池（我的任务）的页面可处理任务
        if (!"1".equals(TaskApproveFormHelper.getCustomParam(view, "pooltype-mytask"))) {
            // Outside the personal pool no button is shown, and the empty cached list makes
            // itemClick reject every configured operation.
            buttonKeys.clear();
        }
        this.getPageCache().put(BUTTON_KEYS, String.join(",", buttonKeys));
        view.setVisible(Boolean.TRUE, buttonKeys.toArray(new String[0]));

        // Takes the personal-pool mutex that preOpenForm checks, so another page cannot open the
        // same task from the personal pool.
        TaskApproveFormHelper.setMutexCache(view);
        TaskApproveFormHelper.setAuditRecord(view);
        TaskApproveFormHelper.setPauseRecord(view);
    }

    @Override
    public void afterBindData(EventObject e) {
        // afterBindData runs after afterCreateNewData, so the page is marked loaded only once the
        // child view and buttons are set up.
        TaskApproveFormHelper.setLoadDone(this.getView());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        IFormView view = this.getView();
        String opKey = evt.getItemKey();
        // The next-task click is handled before the button-list check, so it works in every pool.
        if ("nexttask".equals(opKey)) {
            TaskApproveFormHelper.getNextTask(view);
            return;
        }
        String buttonKeys = this.getPageCache().get(BUTTON_KEYS);
        // Rejects keys outside the cached list, and any click that fails preValidate.
        if (buttonKeys == null || !Arrays.asList(buttonKeys.split(",")).contains(opKey)
                || !TaskApproveFormHelper.preValidate(view)) {
            return;
        }
        // One map is shared by all plugins, so a change one plugin makes to it is visible to the
        // plugins after it.
        Map<String, Object> paramsMap = new HashMap<>(4);
        paramsMap.put("childPageId", this.getPageCache().get(CHILD_PAGE_ID));
        paramsMap.put("successMsg", ResManager.loadKDString("操作成功", "HRTaskDetailEdit_2", "ssc-hstc-formplugin"));
        String bizActivityId = this.getPageCache().get("bizActivityId");
        String entityNumber = TaskApproveFormHelper.getCustomParam(view, "activityNumber");
        for (AbstractHRTaskDetailPlugin plugin : getDetailPlugins()) {
            // A plugin that returns false stops the chain, and the remaining plugins do not run.
            if (!plugin.callOperation(view, entityNumber, opKey, bizActivityId == null ? null : Long.valueOf(bizActivityId), paramsMap)) {
                break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        for (AbstractHRTaskDetailPlugin plugin : getDetailPlugins()) {
            plugin.closedCallBack(e);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Any plugin may cancel the close; if none does, the common service handles the close.
        for (AbstractHRTaskDetailPlugin plugin : getDetailPlugins()) {
            plugin.beforeClosed(e);
        }
        if (!e.isCancel()) {
            TaskCommonService.getInstance().beforeClosed(this.getView(), e);
        } else {
            // 关闭交给子页面，子页面关闭后关闭本页面
            this.getPageCache().put("childview_closing", "true");
        }
    }

    private List<AbstractHRTaskDetailPlugin> getDetailPlugins() {
        // Cached on the first call, so it must run only after afterCreateNewData has set
        // activityNumber; a call before that would cache the plugins for a null key.
        if (detailPlugins == null) {
            detailPlugins = DetailPluginConfService.getInstance()
                    .getDetailPlugins(TaskApproveFormHelper.getCustomParam(this.getView(), "activityNumber"));
            for (AbstractHRTaskDetailPlugin plugin : detailPlugins) {
                // Each plugin is given this page's view before it is used.
                plugin.setView(this.getView());
            }
        }
        return detailPlugins;
    }
}
