package kd.ssc.hstc.formplugin.web.helper;

import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.HRTaskDetailEdit;

class TaskApproveFormHelperTest {

    private FormView view;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        view = new FormView(new FormShowParameter());
    }

    private void params(Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            view.getFormShowParameter().setCustomParam((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    @Test
    void launchParamsGiveTypedValuesAndTaskIdentity() {
        params("taskid", "5", "sourcetaskid", 7L);
        assertEquals(Long.valueOf(5L), TaskApproveFormHelper.getCustomParam(view, "taskid", Long.class));
        assertTrue(TaskApproveFormHelper.isHisTask(view));
        assertEquals(7L, TaskApproveFormHelper.getProcessingTaskId(view));
        assertEquals(5L, TaskApproveFormHelper.getHisTaskId(view));
        assertFalse(TaskApproveFormHelper.isProcessingTask(view));
        params("ifProcessing", Boolean.TRUE);
        assertTrue(TaskApproveFormHelper.isProcessingTask(view));

        view = new FormView(new FormShowParameter());
        params("taskid", 5L);
        assertFalse(TaskApproveFormHelper.isHisTask(view));
        assertEquals(0L, TaskApproveFormHelper.getHisTaskId(view));
        assertTrue(TaskApproveFormHelper.isProcessingTask(view));
        assertFalse(TaskApproveFormHelper.isEmbedBill(view));
    }

    @Test
    void operationsWaitForTheLoadAndStopOnACancelledTask() {
        save("task_task", "id", 5L, "state", TaskStateEnum.CANCEL.getValue());
        save("htm_quitapply", "id", 99L);
        params("taskid", 5L);
        assertFalse(TaskApproveFormHelper.preValidate(view));

        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("htm_quitapply");
        bill.setPkId(99L);
        view.showForm(bill);
        TaskApproveFormHelper.setShowBillcontainerPageId(view, bill.getPageId());
        assertTrue(TaskApproveFormHelper.isLoading(view));
        assertEquals(Long.valueOf(99L), TaskApproveFormHelper.getSubViewBilldataId(view));
        TaskApproveFormHelper.setLoadDone(view);
        assertFalse(TaskApproveFormHelper.preValidate(view));

        save("task_task", "id", 5L, "state", TaskStateEnum.TO_BE_AUDIT.getValue());
        assertTrue(TaskApproveFormHelper.preValidate(view));
        assertEquals(Arrays.asList("tip: 页面未加载完全，请稍后重试。", "tip: 当前任务状态已被更新为“取消”，正在尝试的操作无法完成。"),
                view.getNotifications());
        TaskApproveFormHelper.setShowBillcontainerPageId(view, "gone");
        assertEquals(Long.valueOf(0L), TaskApproveFormHelper.getSubViewBilldataId(view));
    }

    @Test
    void personalPoolTaskIsHeldInTheMutexCache() {
        RequestContext.get().setCurrUserId(7L);
        params("pooltype-mytask", "1", "taskid", 5L);
        TaskApproveFormHelper.setMutexCache(view);
        assertTrue(TaskApproveFormHelper.containsMutexCache(view));
        TaskApproveFormHelper.releaseMutexCache(view);
        assertFalse(TaskApproveFormHelper.containsMutexCache(view));

        TaskApproveFormHelper.setMutexCache(view);
        params("pooltype-mytask", "2");
        assertFalse(TaskApproveFormHelper.containsMutexCache(view));
        TaskApproveFormHelper.releaseMutexCache(view);
        params("pooltype-mytask", "1");
        assertTrue(TaskApproveFormHelper.containsMutexCache(view));
    }

    @Test
    void circulationAndAuditRecordFormsCarryTheIds() {
        params("assignId", 88L, "taskid", 5L);
        CloseCallBack callBack = new CloseCallBack("x", "circulate");
        TaskApproveFormHelper.showCirculationPage(view, callBack);
        TaskApproveFormHelper.showCirculateLog(view);
        TaskApproveFormHelper.setAuditRecord(view);

        List<FormShowParameter> shown = view.getShownForms();
        assertEquals("task_taskcirculation", shown.get(0).getFormId());
        assertEquals(88L, (Long) shown.get(0).getCustomParam("taskid"));
        assertEquals(callBack, shown.get(0).getCloseCallBack());
        assertEquals("task_taskcirculationlog", shown.get(1).getFormId());
        assertEquals(88L, (Long) shown.get(1).getCustomParam("taskid"));
        assertEquals("hstc_tkappauditre", shown.get(2).getFormId());
        assertEquals("5", shown.get(2).getCustomParam("taskid"));
        assertEquals(Boolean.FALSE, shown.get(2).getCustomParam("isHist"));
        assertEquals("approvalrecordtabpage", shown.get(2).getOpenStyle().getTargetKey());
    }

    @Test
    void pauseRecordsGroupStateChangesWithTheirAttachments() {
        RequestContext.get().setGlobalSessionId("s1");
        save("bos_user", "id", 7L, "picturefield", "/a/7.png");
        DynamicObject alice = ref("bos_user", "id", 7L, "name", "Alice", "useropenid", "o7");
        DynamicObjectCollection entry = new DynamicObjectCollection();
        entry.add(ref("entry", "attid", 11L));
        entry.add(ref("entry", "attid", 12L));
        save("task_statechange", "id", 100L, "jobid", 5L, "operation", "3", "changetime", new Date(1580432700000L),
                "message", "wait", "operatorid", alice, "entry", entry);
        save("task_statechange", "id", 101L, "jobid", 5L, "operation", "4", "changetime", new Date(1580519100000L),
                "operatorid", ref("bos_user", "id", 8L, "name", "Bob"), "entry", new DynamicObjectCollection());
        save("task_statechange", "id", 102L, "jobid", 5L, "operation", "1", "changetime", new Date(1580519200000L));
        save("bd_attachment", "id", 11L, "name", new LocaleString("a.pdf"), "size", 10, "url", "/f/a.pdf?v=2");
        save("bd_attachment", "id", 12L, "name", new LocaleString("b.pdf"), "size", 20, "url", "/f/b.pdf");
        ApprovalRecord control = new ApprovalRecord("pauserecordap");
        view.addControl(control);
        params("taskid", 5L);

        TaskApproveFormHelper.setPauseRecord(view);

        List<IApprovalRecordGroup> groups = control.getArData();
        assertEquals(2, groups.size());
        IApprovalRecordItem resumed = groups.get(0).getChildren().get(0);
        assertEquals("：取消暂挂", resumed.getResult());
        assertTrue(resumed.getAttachments().isEmpty());
        kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem paused =
                (kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem) groups.get(1).getChildren().get(0);
        assertEquals("：暂挂", paused.getResult());
        assertEquals("/a/7.png", paused.getAvatar());
        assertEquals("11,12", paused.getState());
        assertEquals(2, paused.getAttachments().size());
        assertEquals("/attachment/download.do?path=%2Ff%2Fa.pdf&kd_cs_ticket=csrf-s1",
                paused.getAttachments().get(0).getDownloadUrl());
        assertEquals(Collections.singletonMap("isPC", "true"), control.getParameters());
    }

    @Test
    void checkPointsAreSavedForTheLiveOrHistoryTask() {
        save("task_taskhistory", "id", 6L, "sourcetaskid", 5L);
        DynamicObjectCollection points = new DynamicObjectCollection();
        points.add(ref("entryentity", "checkpoint", 31L, "checkboxfield", true));
        view.getModel().setValue("entryentity", points);

        TaskApproveFormHelper.saveArtiCheckPointInfo("1", 5L, view.getModel(), 6L, false, null, null);

        DynamicObject saved = QueryServiceHelper.queryOne("task_articheckpoint", "taskid,checkpoint,selected", null);
        assertEquals(6L, saved.getLong("taskid"));
        assertEquals(31L, saved.getLong("checkpoint"));
        assertTrue(saved.getBoolean("selected"));
        TaskApproveFormHelper.saveArtiCheckPointInfo("1", 5L, null, 6L, false, null, null);
        assertEquals(1, QueryServiceHelper.query("task_articheckpoint", "id", null).size());
    }

    private void seedCandidates() {
        String toBeAudit = TaskStateEnum.TO_BE_AUDIT.getValue();
        DynamicObject billType = ref("task_taskbill", "id", 3L, "bindbill", save("bos_formmeta", "number", "htm_quitapply", "bizappid", "A1"));
        save("task_task", "id", 1L, "personid", 7L, "sscid", 9L, "state", toBeAudit, "receivetime", new Date(36000000L),
                "qualitysamplelibrary", 0);
        save("task_task", "id", 2L, "personid", 7L, "sscid", 9L, "state", toBeAudit, "receivetime", new Date(39600000L),
                "qualitysamplelibrary", 0, "billlongid", 500L, "billtype", billType,
                "tasktypeid", ref("task_tasktype", "id", 4L, "qualityjudge", "1"));
        save("bos_devportal_bizapp", "appid", "A1", "bizcloud", "HR");
        save("htm_quitapply", "id", 500L);
        save("ssc_dutymanage", "sscorg", 9L, "sscbusinesstype", "3");
        params("taskid", 1L, "personid", 7L, "sscid", 9L, "invoker", "inv", "sourcePageId", "root", "pooltype-mytask", "1");
    }

    @Test
    void nextTaskOpensTheFirstHandleableTaskOfThePerson() {
        ListView list = new ListView(new FormShowParameter());
        list.showForm(view.getFormShowParameter());
        view = FormView.getViewByPageId(view.getFormShowParameter().getPageId());
        seedCandidates();
        HRTaskDetailEdit page = new HRTaskDetailEdit();
        view.addPlugin(page);
        page.itemClick(new ItemClickEvent(view, "nexttask"));

        FormShowParameter next = view.getShownForms().get(0);
        assertEquals("hstc_taskapprove_acthr", next.getFormId());
        assertEquals(2L, (Long) next.getCustomParam("taskid"));
        assertEquals("htm_quitapply", next.getCustomParam("bindform"));
        assertEquals("inv", next.getCustomParam("invoker"));
        assertEquals("root", next.getCustomParam("sourcePageId"));
        assertEquals("1", next.getCustomParam("pooltype-mytask"));
        assertTrue(view.getActions().isEmpty());
        FormView nextView = FormView.getViewByPageId(next.getPageId());
        nextView.addPlugin(new HRTaskDetailEdit());
        nextView.getPlugins().get(0).beforeClosed(new BeforeClosedEvent(nextView));
        assertEquals(Collections.singletonList("refresh"), list.getActions());
    }

    @Test
    void nextTaskTellsWhyNoneOpensAndClosesWhenThereIsNone() {
        seedCandidates();
        DataStore.delete("htm_quitapply", new Object[] {500L});
        TaskApproveFormHelper.getNextTask(view);
        assertEquals(Collections.singletonList("tip: 没有符合下一条的待处理任务。"), view.getNotifications());
        assertTrue(view.getActions().isEmpty());

        DataStore.delete("task_task", new Object[] {2L});
        TaskApproveFormHelper.getNextTask(view);
        assertEquals("tip: 没有符合规则的待分配任务，不能获取任务。", view.getNotifications().get(1));
        assertEquals(Collections.singletonList("close"), view.getActions());
        assertTrue(view.getShownForms().isEmpty());
    }
}
