/*
 * Drives HRTaskDetailEdit through the platform's page lifecycle, against in-memory rows kept by
 * TestRows. Each test first resets rows, sets user 7 and clears the lock on task "5". It then
 * saves task 5 (bill 500, bound to a chosen form) and opens its detail page: the pre-open check,
 * then plugin creation, afterCreateNewData and afterBindData. After that the tests click items,
 * close child forms with results and check notifications, view actions, the task history state and
 * the mutex lock.
 */
package kd.ssc.hstc.formplugin.web;

import static kd.ssc.hstc.TestRows.grant;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.helper.MutexCacheHelper;

class HRTaskDetailEditTest {

    /**
     * Parent list that asks for the detail page; its own actions show whether closing the page
     * refreshed it.
     */
    private ListView list;

    /**
     * Set by bind only when pre-open is not cancelled, so it holds the last page that actually
     * opened.
     */
    private FormView view;

    private HRTaskDetailEdit page;

    @BeforeEach
    void setUp() {
        // Clears rows left by earlier tests. The lock on task "5" is removed as well, because a
        // leftover lock makes pre-open refuse the page.
        TestRows.reset();
        RequestContext.get().setCurrUserId(7L);
        MutexCacheHelper.removeMutexCache("5");
    }

    /**
     * Task 5 belongs to user 7 and uses bill type 3, whose bound form is billForm. Its billlongid
     * of 500 matches the bill row saved next, so the page can load that bill as its child.
     */
    private void open(String billForm, TaskStateEnum state, boolean autoPend) {
        save("task_task", "id", 5L, "state", state.getValue(), "billlongid", 500L, "autopend", autoPend, "personid", ref("bos_user", "id", 7L),
                "billtype", ref("task_taskbill", "id", 3L, "bindbill", ref("bos_formmeta", "number", billForm)));
        save(billForm, "id", 500L);
        // A new list for each open, so list.getActions() starts empty.
        list = new ListView(new FormShowParameter());
        bind(TaskCommonService.getInstance().getDetailPageParameter(list, 5L, true));
    }

    /**
     * Opens a page the list showed, as the platform does: pre-open, then, unless cancelled, the
     * page with its plug-in.
     */
    private PreOpenFormEventArgs bind(FormShowParameter parameter) {
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(parameter);
        new HRTaskDetailEdit().preOpenForm(args);
        if (!args.isCancel()) {
            // The view that the list created for the parameter's page id, taken without plugins so
            // the test can attach its own plugin.
            view = (FormView) list.getViewNoPlugin(parameter.getPageId());
            // The page writes its approval data into this control during binding, so it must exist
            // before afterBindData.
            view.addControl(new ApprovalRecord("pauserecordap"));
            page = new HRTaskDetailEdit();
            view.addPlugin(page);
            // Same order as the platform: new data first, then bind data.
            page.afterCreateNewData(new EventObject(view));
            page.afterBindData(new EventObject(view));
        }
        return args;
    }

    private void click(String key) {
        page.itemClick(new ItemClickEvent(view, key));
    }

    private BillShowParameter bill() {
        // The task's bill is always the first form the page shows; the audit-record form comes
        // after it.
        return (BillShowParameter) view.getShownForms().get(0);
    }

    /**
     * Stands for the data a closing child page returns: opkey names the operation run on the
     * child, and the page acts on it.
     */
    private static Map<String, Object> childResult(String opKey) {
        Map<String, Object> result = new HashMap<>();
        result.put("opkey", opKey);
        result.put("success", true);
        return result;
    }

    /**
     * Returns null while no history row exists for source task 5, i.e. before the task is
     * completed or terminated.
     */
    private static String historyState() {
        DynamicObject history = QueryServiceHelper.queryOne("task_taskhistory", "state",
                new QFilter("sourcetaskid", "=", 5L).toArray());
        return history == null ? null : history.getString("state");
    }

    @Test
    void pageOpensTheTaskBillWithTheConfiguredPluginsButtons() {
        // Task 6 is cancelled, so pre-open cancels and no view is created.
        save("task_task", "id", 6L, "state", TaskStateEnum.CANCEL.getValue());
        FormShowParameter next = new FormShowParameter();
        next.setCustomParam("taskid", 6L);
        assertTrue(bind(next).isCancel());

        open("htm_quitapply", TaskStateEnum.TO_BE_AUDIT, false);
        assertEquals("htm_quitapply", bill().getFormId());
        // The page cache keeps the child's page id; that child's model loaded bill 500.
        assertEquals(500L, view.getViewNoPlugin(view.getPageCache().get("childPageId")).getModel().getValue("id"));
        assertEquals(Boolean.TRUE, view.getVisible().get("consent"));
        assertEquals("hstc_tkappauditre", view.getShownForms().get(1).getFormId());
        assertNotNull(((ApprovalRecord) view.getControl("pauserecordap")).getArData());
        assertTrue(MutexCacheHelper.containsMutexCache("5"));

        // Closing the page releases the lock taken at open.
        page.beforeClosed(new BeforeClosedEvent(view));
        assertFalse(MutexCacheHelper.containsMutexCache("5"));
    }

    @Test
    void quitConsentNeedsTickedCheckPointsThenCompletesTheTask() {
        open("htm_coophandle", TaskStateEnum.TO_BE_AUDIT, false);
        DynamicObjectCollection points = new DynamicObjectCollection();
        points.add(ref("entryentity", "checkpoint", 31L, "checkboxfield", false));
        view.getModel().setValue("entryentity", points);
        // The first consent meets the CANCEL state and shows the first tip. Once the state is
        // restored, the second consent is blocked by the unticked check point 31. Neither click
        // writes history.
        save("task_task", "id", 5L, "state", TaskStateEnum.CANCEL.getValue());
        click("consent");
        save("task_task", "id", 5L, "state", TaskStateEnum.TO_BE_AUDIT.getValue());
        click("consent");
        assertEquals(Arrays.asList("tip: 当前任务状态已被更新为“取消”，正在尝试的操作无法完成。", "tip: 请勾选所有人工检查点。"),
                view.getNotifications());
        assertNull(historyState());

        points.get(0).set("checkboxfield", true);
        click("consent");
        assertEquals(TaskStateEnum.PROCESSED.getValue(), historyState());
        // A completed task clears ifProcessing, hides consent and refreshes the page.
        assertEquals(Boolean.FALSE, view.getFormShowParameter().getCustomParam("ifProcessing"));
        assertEquals(Boolean.FALSE, view.getVisible().get("consent"));
        assertTrue(view.getActions().contains("updateView"));
    }

    @Test
    void collaborationConsentRunsOnTheChildAndItsCloseCompletesTheTask() {
        open("hom_onbrdcollaborate", TaskStateEnum.TO_BE_AUDIT, false);
        // PAUSE gives a different tip from CANCEL and also requests updateView.
        save("task_task", "id", 5L, "state", TaskStateEnum.PAUSE.getValue());
        click("consent");
        assertEquals(Arrays.asList("tip: 任务状态已变更，请刷新后重试。"), view.getNotifications());
        assertEquals(Arrays.asList("updateView"), view.getActions());

        save("task_task", "id", 5L, "state", TaskStateEnum.TO_BE_AUDIT.getValue());
        click("consent");
        // Index 1 because updateView from the refused click sits at 0. Consent is forwarded to the
        // child, and history is written only when the child closes reporting opkey consent.
        assertEquals("sendFormAction:" + bill().getPageId(), view.getActions().get(1));
        assertNull(historyState());
        view.closeShownForm(bill(), childResult("consent"));
        assertEquals(TaskStateEnum.PROCESSED.getValue(), historyState());
        assertEquals("success: 操作成功", view.getNotifications().get(1));
        assertEquals(Boolean.FALSE, view.getFormShowParameter().getCustomParam("ifProcessing"));
    }

    @Test
    void approvalRejectChecksPermissionOpensTheHrPopupAndPendsTheTask() {
        // Activity instance 70 is linked to bill 500, the task's bill.
        save("hrcs_activityins", "id", 70L, "billid", 500L);
        open("hom_collectapproveing", TaskStateEnum.TO_BE_AUDIT, false);
        click("donothing_approvereject");
        // Without the grant, only the two forms shown at open exist.
        assertEquals(Arrays.asList("tip: 无该操作的权限。"), view.getNotifications());
        assertEquals(2, view.getShownForms().size());

        grant("hom_collectapproveing", "1FJ1WR9TI/K5");
        click("donothing_approvereject");
        FormShowParameter popup = view.getShownForms().get(2);
        assertEquals("hom_collectapproveing_donothing_approvereject", popup.getFormId());
        assertEquals("hstc", popup.getCustomParam("showway"));
        // A popup closed with "success" pends the task: state PAUSE and autopend set.
        view.closeShownForm(popup, "success");
        DynamicObject task = DataStore.get("task_task", 5L);
        assertEquals(TaskStateEnum.PAUSE.getValue(), task.getString("state"));
        assertTrue(task.getBoolean("autopend"));

        click("donothing_submit");
        click("donothing_notice");
        // Notifications 1 and 2 follow the earlier permission tip; by the end of these clicks the
        // task is TO_BE_AUDIT again.
        assertEquals(Arrays.asList("success: 提交成功", "success: 提醒成功"), view.getNotifications().subList(1, 3));
        assertEquals(TaskStateEnum.TO_BE_AUDIT.getValue(), DataStore.get("task_task", 5L).getString("state"));
    }

    @Test
    void approvalFailOpensThePopupOnTheChildAndItsCloseTerminatesTheTask() {
        save("hrcs_activityins", "id", 70L, "billid", 500L);
        grant("hom_onbrdapprove", "254UXHH2NRKA");
        open("hom_onbrdapprove", TaskStateEnum.TO_BE_AUDIT, false);
        click("donothing_approvefail");
        // For this form the fail popup opens on the child view, not on the page.
        FormView child = (FormView) view.getViewNoPlugin(bill().getPageId());
        assertEquals("hom_onbrdapprove_donothing_approvefail", child.getShownForms().get(0).getFormId());

        click("donothing_approvepass");
        assertEquals("sendFormAction:" + bill().getPageId(), view.getActions().get(1));
        // Even though approvepass was clicked last, the child's reported opkey decides the
        // outcome: approvefail terminates the task.
        view.closeShownForm(bill(), childResult("donothing_approvefail"));
        assertEquals(TaskStateEnum.TERMINATED.getValue(), historyState());
        assertEquals("success: 操作成功", view.getNotifications().get(0));
    }

    @Test
    void autoPendedApprovalKeepsItsButtonsOtherPausedTasksLoseThem() {
        // An auto-pended paused approval still shows its five items, yet the click sends no
        // action.
        open("hom_onbrdapprove", TaskStateEnum.PAUSE, true);
        assertEquals(5, view.getVisible().size());
        click("donothing_approvepass");
        assertTrue(view.getActions().isEmpty());
        // Re-runs setUp to drop the first task's rows and lock before reopening.
        setUp();
        open("hom_collectapproveing", TaskStateEnum.PAUSE, true);
        // For this form a paused task shows no buttons even with autopend.
        assertTrue(view.getVisible().isEmpty());
    }

    @Test
    void aChildClosingAloneRefreshesThePageAndAClosedPageClosesThroughTheChild() {
        open("hom_onbrdapprove", TaskStateEnum.TO_BE_AUDIT, false);
        // A child closing with no result only refreshes the page.
        view.closeShownForm(bill(), null);
        assertEquals(Arrays.asList("updateView"), view.getActions());

        BeforeClosedEvent close = new BeforeClosedEvent(view);
        // The first close is cancelled and forwarded to the child. When the child then closes, the
        // page issues "close", and the second attempt goes through, frees the lock and refreshes
        // the list.
        page.beforeClosed(close);
        assertTrue(close.isCancel());
        assertEquals("sendFormAction:" + bill().getPageId(), view.getActions().get(1));
        view.closeShownForm(bill(), null);
        assertEquals("close", view.getActions().get(2));
        close = new BeforeClosedEvent(view);
        page.beforeClosed(close);
        assertFalse(close.isCancel());
        assertFalse(MutexCacheHelper.containsMutexCache("5"));
        assertEquals(Arrays.asList("refresh"), list.getActions());
    }

    @Test
    void theLockRefusesASecondPageAndIsFreedOnceTheTaskIsHandled() {
        open("htm_coophandle", TaskStateEnum.TO_BE_AUDIT, false);
        // Same task while the first page holds the lock, so pre-open cancels with the lock
        // message.
        PreOpenFormEventArgs second = bind(TaskCommonService.getInstance().getDetailPageParameter(list, 5L, true));
        assertTrue(second.isCancel());
        assertEquals("任务已在其他页面打开，无法重复打开。", second.getCancelMessage());
        click("consent");
        assertEquals(TaskStateEnum.PROCESSED.getValue(), historyState());
        assertFalse(MutexCacheHelper.containsMutexCache("5"));
    }

    @Test
    void anotherUsersPageShowsNoOperationButtonsAndRunsNone() {
        // User 8 is not the task's person 7: no consent button, the click does nothing and no lock
        // is taken.
        RequestContext.get().setCurrUserId(8L);
        open("htm_coophandle", TaskStateEnum.TO_BE_AUDIT, false);
        assertNull(view.getVisible().get("consent"));
        click("consent");
        assertNull(historyState());
        assertFalse(MutexCacheHelper.containsMutexCache("5"));
    }
}
