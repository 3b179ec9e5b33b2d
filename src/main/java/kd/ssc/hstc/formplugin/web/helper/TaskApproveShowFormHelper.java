/*
 * Opens a task in the HR task page (hstc_taskapprove_acthr): the task's identity and bill, and the
 * decision saved on it, go to the page's custom parameters, where the page and its helpers read them.
 */
package kd.ssc.hstc.formplugin.web.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.ssc.hstc.business.service.TaskService;

/**
 * 任务审核页面打开辅助类
 */
public final class TaskApproveShowFormHelper {

    /**
     * Private, so the class is only used through its static methods.
     */
    private TaskApproveShowFormHelper() {
    }

    /**
     * 设置任务页面参数
     */
    public static void setCustomParam(FormShowParameter showParam, DynamicObject task, Boolean ifProcessing, String invoker) {
        showParam.setCustomParam("taskid", task.getLong("id"));
        showParam.setCustomParam("sourcetaskid", task.getLong("sourcetaskid"));
        showParam.setCustomParam("ifProcessing", ifProcessing);
        // May be null, as when a task is opened from the task list.
        showParam.setCustomParam("invoker", invoker);
        showParam.setCustomParam("sscid", task.getLong("sscid.id"));
        showParam.setCustomParam("personid", task.getLong("personid.id"));
        showParam.setCustomParam("billtypeid", task.getLong("billtype.id"));
        // The bill type id is stored twice: as a number under billtypeid and as text under
        // billtype.
        showParam.setCustomParam("billtype", task.getString("billtype.id"));
        showParam.setCustomParam("tasktypeid", task.getLong("tasktypeid.id"));
        showParam.setCustomParam("billid", task.getString("billlongid"));
        showParam.setCustomParam("billnumber", task.getString("billnumber"));
        showParam.setCustomParam("bindform", task.getString("billtype.bindbill.number"));
        // Passed as read, with no conversion to a fixed type.
        showParam.setCustomParam("isembed", task.get("billtype.isembed"));
        showParam.setCustomParam("pooltype", task.getString("pooltype"));
        showParam.setCustomParam("state", task.getString("state"));
        // 已保存的处理意见，页面打开时恢复
        for (String saved : new String[] {"approveop", "apprevalmessage", "innermsg", "decisionitem", "unpassreasondesc",
            "unpassreasondata", "pendingopinion", "rescanopinion"}) {
            showParam.setCustomParam(saved, task.getString(saved));
        }
        // 已选的暂挂原因，页面按每行 fbasedataid 的 id 恢复
        DynamicObject reasons = TaskService.getInstance().getTaskById("pendingopinions", task.getLong("id"), ifProcessing);
        List<Map<String, Object>> pendingopinions = new ArrayList<>();
        // If the task row or its collection is missing, the list stays empty, but it is still set
        // at 754, so the page always receives a list.
        if (reasons != null && reasons.getDynamicObjectCollection("pendingopinions") != null) {
            for (DynamicObject reason : reasons.getDynamicObjectCollection("pendingopinions")) {
                // Each row becomes a nested map; for example, a reason row with fbasedataid_id 42
                // becomes {fbasedataid={id=42}}.
                pendingopinions.add(Collections.singletonMap("fbasedataid", Collections.singletonMap("id", reason.get("fbasedataid_id"))));
            }
        }
        showParam.setCustomParam("pendingopinions", pendingopinions);
    }

    /**
     * 在当前页面打开下一条任务
     */
    public static void nextShowFormApprovalTask(IFormView view, DynamicObject task, String invoker, String sourcePageId) {
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("hstc_taskapprove_acthr");
        // Opens in the current form, so the next task replaces the page that is shown now.
        showParam.getOpenStyle().setShowType(ShowType.InCurrentForm);
        // The close callback is tied to the task pool list plug-in by its class name, with the
        // action id action_billhandling1.
        showParam.setCloseCallBack(new CloseCallBack("kd.ssc.hstc.formplugin.web.common.TaskQueryListPoolPlugin", "action_billhandling1"));
        showParam.setCustomParam("sourcePageId", sourcePageId);
        // Copies the current page's personal-pool marker, so the next task opens in the same pool
        // mode.
        showParam.setCustomParam("pooltype-mytask", TaskApproveFormHelper.getCustomParam(view, "pooltype-mytask"));
        // The next task is always treated as processing, so its saved pending reasons are read
        // from the current tasks.
        setCustomParam(showParam, task, Boolean.TRUE, invoker);
        view.showForm(showParam);
    }
}
