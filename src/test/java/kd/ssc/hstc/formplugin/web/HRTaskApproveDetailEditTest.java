/*
 * Drives the approval detail page for a task of an HR bill through its uses: opening it, laying
 * out the decision and opinion fields, picking reasons and templates, saving, submitting as a pass
 * or a rejection, pausing and cancelling the pause, relayed bill buttons and add-sign. setUp seeds
 * one pending task 1 in centre 10. It belongs to bill 100 of form hr_bill, bill type 2 and task
 * type 3, and is assigned to workflow task 77, with the current user 7 as its person. Each test
 * opens the page with open or openFromList, then edits the model or clicks, and checks stored
 * rows, the page cache, controls, notifications and actions.
 */
package kd.ssc.hstc.formplugin.web;

import static kd.ssc.hstc.TestLists.selectedRows;
import static kd.ssc.hstc.TestRows.grant;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.workflow.component.ApprovalRecord;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;

class HRTaskApproveDetailEditTest {

    private static final String FORM = "hstc_taskapprove_basehr";

    /**
     * Parent view of the page. open and openFromList replace it, so the notifications and actions
     * a test reads from list belong to the latest opening.
     */
    private ListView list;

    private FormView view;

    private HRTaskApproveDetailEdit plugin;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        // The same id is the task's personid, and grant gives its permission items to this user.
        RequestContext.get().setCurrUserId(7L);
        MainEntityType form = new MainEntityType(FORM, null);
        // decisionitem is registered with values 1 to 6. The page is expected to offer only 1 and
        // 2 on the control, so the narrowing happens in the plug-in.
        ComboProp decisionItem = new ComboProp("decisionitem");
        for (int i = 1; i <= 6; i++) {
            ValueMapItem item = new ValueMapItem();
            item.setValue(String.valueOf(i));
            decisionItem.getComboItems().add(item);
        }
        form.getProperties().add(decisionItem);
        // The base data properties let values set by id load as rows. pendingopinions and
        // attachment are multi-valued, so they read back as collections of rows with
        // fbasedataid_id.
        form.getProperties().add(new BasedataProp("curdecisionitem", "task_decisionitem"));
        form.getProperties().add(new MulBasedataProp("pendingopinions", "task_pendingreason"));
        form.getProperties().add(new MulBasedataProp("attachment", "bd_attachment"));
        EntityMetadataCache.register(form);
        // hr_bill is made known as a bill form. The bill type's bindbill refers to it by number,
        // and the page opens it as the bill.
        save("bos_formmeta", "number", "hr_bill", "bizappid", "hom", "modeltype", "BillFormModel");
        save("hr_bill", "id", 100L, "name", "Alice");
        DynamicObject billType = save("task_taskbill", "id", 2L, "externalerp", ref("bd_erp", "id", 9L, "number", "XYZ"),
                "bindbill", ref("bos_formmeta", "number", "hr_bill"), "workflowmodel", true);
        // State 3 in pool 1 is the pending state most tests start from; other tests store or pass
        // states 4, 5, 6 and 13 to reach other layouts. assignid 77 ties the task to wf_task 77,
        // and itemid n1 is its current node.
        save("task_task", "id", 1L, "sscid", ref("bos_org", "id", 10L), "billtype", billType, "personid", ref("bos_user", "id", 7L),
                "billlongid", 100L,
                "tasktypeid", ref("task_tasktype", "id", 3L), "state", "3", "source", "1", "assignid", "77",
                "billid", "100", "itemid", "n1", "pooltype", "1", "decisionitemnew", null, "receivetime", new Date());
        // Decision item 5 belongs to bill type 2, task type 3 and org 10, with decision value
        // reject. The curdecisionitem picker is expected to accept it and to refuse item 6.
        save("task_decisionitem", "id", 5L, "billtype", 2L, "tasktype", 3L, "createorg", 10L, "decisionvalue", "reject");
        // The control JSON of the workflow task decides the circulation and add-sign buttons. With
        // both true, both show; the ten-buttons test sets circulate to false and expects
        // circulation hidden.
        save("wf_task", "id", 77L, "control", "{\"circulate\":\"true\",\"addsign\":\"true\"}");
        // Relays one bill button, bar_audit, giving its toolbar path, caption and operation key.
        // The page shows it as billbar1 captioned Audit, and a click sends tbmain, bar_audit and
        // audit to the bill.
        save("task_billattrcontrol", "billtype", 2L, "tasktype", 3L,
                "config", "{\"bar_audit\":{\"ctrlapnumber\":\"tbmain.bar_audit\",\"ctrlapname\":\"Audit\",\"opkey\":\"audit\"}}");
        // A displayed template of centre 10 for operation 0. Opening with approveop 1 prefills the
        // opinion with its text.
        save("task_appropinions", "id", 13L, "sscid", 10L, "isleaf", "1", "isdisplay", true, "approvaloperation", "0",
                "opinions", "Agreed");
    }

    /**
     * Opens the approval page from a task list, as the platform does: show, initialize, register,
     * bind.
     */
    private void open(Object... params) {
        FormShowParameter sp = new FormShowParameter();
        sp.setFormId(FORM);
        // The defaults describe task 1 opened from my tasks as pending, with approveop 1. The
        // params are applied after them, so a pair overrides the default of the same key, and a
        // null value is passed for that key as given.
        Object[] defaults = {"taskid", 1L, "billtypeid", 2L, "tasktypeid", 3L, "billid", "100", "billnumber", "hr_bill",
            "state", "3", "pooltype", "1", "pooltype-mytask", "1", "sscid", 10L, "approveop", "1"};
        for (Object[] pairs : new Object[][] {defaults, params}) {
            for (int i = 0; i < pairs.length; i += 2) {
                sp.setCustomParam((String) pairs[i], pairs[i + 1]);
            }
        }
        // A fresh parent list on each call. showForm registers the page under sp's page id, which
        // bind then looks up.
        list = new ListView(new FormShowParameter());
        list.showForm(sp);
        bind(sp);
    }

    /**
     * Opens a task from a task list's name link, with the parameters the list gives.
     */
    private void openFromList(long taskId, boolean processing) {
        list = new ListView(new FormShowParameter());
        // The list builds the show parameter its name link would use. These tests therefore check
        // the parameters the page really receives, not the defaults of open.
        bind(TaskCommonService.getInstance().getApproveDetailPageParameter(list, taskId, processing));
    }

    private void bind(FormShowParameter sp) {
        // The page is fetched without plug-ins. Its controls are added before registerListener
        // runs, so the plug-in can find them when it hooks its listeners.
        view = (FormView) list.getViewNoPlugin(sp.getPageId());
        view.addControl(new TextEdit("opinion"));
        view.addControl(new BasedataEdit("curdecisionitem"));
        view.addControl(new MulBasedataEdit("pendingopinions"));
        view.addControl(new ComboEdit("decisionitem"));
        // A new plug-in for each opening, so no field values or state carry over from an earlier
        // page.
        plugin = new HRTaskApproveDetailEdit();
        view.addPlugin(plugin);
        plugin.initialize();
        plugin.registerListener(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
    }

    private void click(String key) {
        // The control itself is the event source, so the plug-in tells clicks apart by the
        // control's key.
        plugin.click(new EventObject(view.getControl(key)));
    }

    private FormShowParameter lastShown() {
        // The most recent form the page showed, which is the dialog or list it opened last.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static List<DynamicObject> rows(String entity) {
        return DataStore.find(entity, null, null, -1);
    }

    @Test
    void openingShowsTheBillAndLaysOutThePage() {
        open();
        // The bill is the first form shown. It opens in edit status inside billcontainer because
        // the task is pending in my tasks.
        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("hr_bill", bill.getFormId());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals("billcontainer", bill.getOpenStyle().getTargetKey());
        // The page cache keeps the bill page's id under pageID. Reading that page's model shows
        // that bill 100 was loaded.
        assertEquals("Alice", view.getViewNoPlugin(view.getPageCache().get("pageID")).getModel().getDataEntity().getString("name"));
        assertEquals("false", view.getPageCache().get("SSC_FORM_ISLOAD"));
        List<String> items = ((ComboEdit) view.getControl("decisionitem")).getComboItems().stream()
                .map(ComboItem::getValue).collect(Collectors.toList());
        // Of the six registered values only 1 and 2 reach the control.
        assertEquals(Arrays.asList("1", "2"), items);
        assertEquals("Agreed", view.getModel().getValue("opinion"));
        assertTrue(view.getVisible().get("opinion"));
        assertFalse(view.getVisible().get("decisionitem"));
        assertEquals("Audit", view.getControlMetadata().get("billbar1").get("text").toString());
        // Only one bill button is configured, so billbar2 stays hidden.
        assertFalse(view.getVisible().get("billbar2"));
        assertTrue(view.getVisible().get("btnaddsign"));
        assertTrue(view.getVisible().get("btncirculation"));
        // Binding again must not show the bill a second time.
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        assertEquals(1, view.getShownForms().size());
        plugin.itemClick(new ItemClickEvent(view.getControl("toolbar"), "btncirculation"));
        assertEquals("task_taskcirculation", lastShown().getFormId());
        // Circulation gets the workflow task id 77 as a number, not the task id 1.
        assertEquals((Object) 77L, lastShown().getCustomParam("taskid"));
        // Reopened in state 4 and outside my tasks, save and operation are disabled.
        open("state", "4", "pooltype-mytask", null);
        assertFalse(view.getEnable().get("save"));
        assertFalse(view.getEnable().get("operation"));
    }

    @Test
    void aSavedRejectionRestoresItsDecisionItemAndNode() {
        // The stored task already carries decision item 5, and opening with approveop 2 and
        // decisionitem 2 restores it into curdecisionitem.
        save("task_task", "id", 1L, "decisionitemnew", ref("task_decisionitem", "id", 5L));
        // Two reject nodes exist for assignment 77. The expected node is n1, not n0, and it is
        // shown as the approval record's activity name and assignee joined by a hyphen.
        save("wf_rejectnode", "assignid", 77L, "decisionvalue", "reject", "itemid", "n0", "name", "Start");
        save("wf_rejectnode", "assignid", 77L, "decisionvalue", "reject", "itemid", "n1", "name", "Review");
        save("wf_approvalrecord", "businesskey", "100", "activityid", "n1", "activityname", "Review", "assignee", "Ann", "time", 1);
        open("approveop", "2", "decisionitem", "2");
        assertEquals(5L, view.getModel().getValue("curdecisionitem_id"));
        assertEquals("Review-Ann", view.getModel().getValue("decisionrejection"));
        assertEquals("n1", view.getPageCache().get("nodeItemId"));
        assertTrue(view.getVisible().get("curdecisionitem"));
        // isMustInput in the cache goes to 0 while curdecisionitem is shown; the switching test
        // below sees the two move together.
        assertEquals("0", view.getPageCache().get("isMustInput"));
    }

    @Test
    void aRejectedFinishedTaskOpensFromTheCompletedListWithItsDecision() {
        // History row 2 of finished task 1 is in state 5 with approveop 2. Opened from the
        // completed side (processing false), the bill shows in view status, and the decision item
        // and operation group 2 come back.
        save("task_taskhistory", "id", 2L, "sourcetaskid", 1L, "sscid", ref("bos_org", "id", 10L),
                "billtype", DataStore.get("task_taskbill", 2L), "personid", ref("bos_user", "id", 7L), "billlongid", 100L,
                "billid", "100", "tasktypeid", ref("task_tasktype", "id", 3L), "state", "5", "pooltype", "2",
                "assignid", "77", "itemid", "n1", "approveop", "2", "decisionitem", "2",
                "decisionitemnew", ref("task_decisionitem", "id", 5L));
        openFromList(2L, false);
        assertEquals("hr_bill", view.getShownForms().get(0).getFormId());
        assertEquals(OperationStatus.VIEW, view.getShownForms().get(0).getStatus());
        assertEquals(5L, view.getModel().getValue("curdecisionitem_id"));
        assertEquals("2", view.getModel().getValue("operationgroupfield"));
    }

    @Test
    void savedPendingReasonsComeBackOnReopenAndSurviveAReSave() {
        save("task_pendingreason", "id", 21L, "enable", "1", "name", "Missing papers");
        save("task_pendingreason", "id", 22L, "enable", "1", "name", "Wait");
        openFromList(1L, true);
        // Pending reasons 21 and 22 are saved under operation group 3. A second save after
        // reopening must not drop them, and the third opening reads them back in their saved
        // order.
        view.getModel().setValue("operationgroupfield", "3");
        view.getModel().setValue("pendingopinions", new Object[] {21L, 22L});
        click("save");
        openFromList(1L, true);
        click("save");
        openFromList(1L, true);
        List<Object> reasons = ((DynamicObjectCollection) view.getModel().getValue("pendingopinions")).stream()
                .map(r -> r.get("fbasedataid_id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(21L, 22L), reasons);
    }

    @Test
    void theDecisionItemSwitchesTheCurrentDecisionItem() {
        save("wf_rejectnode", "assignid", 77L, "decisionvalue", "reject", "itemid", "n1", "name", "Review");
        open();
        // Choosing 2 shows curdecisionitem as a required field. At the same time the cached
        // isMustInput becomes 0.
        view.getModel().setValue("decisionitem", "2");
        assertTrue(view.getVisible().get("curdecisionitem"));
        assertTrue(((FieldEdit) view.getControl("curdecisionitem")).isMustInput());
        assertEquals("0", view.getPageCache().get("isMustInput"));
        // Picking decision item 5 finds reject node n1 of assignment 77 and caches it.
        view.getModel().setValue("curdecisionitem", 5L);
        assertEquals("n1", view.getPageCache().get("nodeItemId"));
        // Switching back to 1 hides and clears the field, restores isMustInput to 1 and drops the
        // cached node.
        view.getModel().setValue("decisionitem", "1");
        assertFalse(view.getVisible().get("curdecisionitem"));
        assertNull(view.getModel().getValue("curdecisionitem"));
        assertEquals("1", view.getPageCache().get("isMustInput"));
        assertNull(view.getPageCache().get("nodeItemId"));
    }

    @Test
    void anEmptyOpinionIsCachedAsNoPassMessage() {
        // For dhc_inquirybill, an opinion edit goes straight into the page cache under
        // apprevalmessage_success.
        open("billnumber", "dhc_inquirybill");
        view.getModel().setValue("opinion", "Checked");
        assertEquals("Checked", view.getPageCache().get("apprevalmessage_success"));
        open();
        // After a null opinion is saved, switching the operation group away and back must not put
        // the text null into the field.
        view.getModel().setValue("opinion", null);
        click("save");
        view.getModel().setValue("operationgroupfield", "2");
        view.getModel().setValue("operationgroupfield", "1");
        assertNotEquals("null", view.getModel().getValue("opinion"));
    }

    @Test
    void pickersAreFilteredAndChosenPendingReasonsFillTheText() {
        save("task_pendingreason", "id", 1950795026489448448L, "enable", "1", "name", "Old");
        save("task_pendingreason", "id", 21L, "enable", "1", "name", "Missing papers");
        save("task_pendingreason", "id", 22L, "enable", "1", "name", "Wait");
        open();
        BasedataEdit curDecisionItem = (BasedataEdit) view.getControl("curdecisionitem");
        // The F7 event names its field through the supplier. The plug-in's filter is expected as
        // the first custom QFilter.
        BeforeF7SelectEvent decisionF7 = new BeforeF7SelectEvent(curDecisionItem, () -> "curdecisionitem");
        curDecisionItem.fireBeforeF7Select(decisionF7);
        QFilter decisionFilter = decisionF7.getCustomQFilters().get(0);
        // Items 5 and 6 share org 10, yet only 5 passes, so the filter goes by more than the org.
        assertTrue(decisionFilter.test(ref("task_decisionitem", "id", 5L, "createorg", 10L)));
        assertFalse(decisionFilter.test(ref("task_decisionitem", "id", 6L, "createorg", 10L)));
        MulBasedataEdit pending = (MulBasedataEdit) view.getControl("pendingopinions");
        BeforeF7SelectEvent pendingF7 = new BeforeF7SelectEvent(pending, () -> "pendingopinions");
        pending.fireBeforeF7Select(pendingF7);
        assertTrue(pendingF7.getCustomQFilters().get(0).test(ref("task_pendingreason", "id", 21L)));
        // This reason is enabled like 21 but is filtered out of the picker.
        assertFalse(pendingF7.getCustomQFilters().get(0).test(ref("task_pendingreason", "id", 1950795026489448448L)));
        // Rows 22 then 21 fill pendingopinion with their names in selection order, joined by a
        // full-width semicolon.
        pending.fireAfterF7Select(new AfterF7SelectEvent(pending, selectedRows(22L, 21L)));
        assertEquals("Wait；Missing papers", view.getModel().getValue("pendingopinion"));
    }

    @Test
    void opinionTemplatesOfTheCentreAreListedAndChosenOnesNumbered() {
        // Template 11 belongs to centre 10 and template 12 to centre 99; the list filter keeps
        // only the page's centre.
        save("task_appropinions", "id", 11L, "sscid", 10L, "isleaf", "1", "isdisplay", false, "opinions", "Agree");
        save("task_appropinions", "id", 12L, "sscid", 99L, "isleaf", "1", "isdisplay", false, "opinions", "Proceed");
        open();
        click("opinion");
        ListShowParameter para = (ListShowParameter) lastShown();
        assertEquals("task_appropinions", para.getBillFormId());
        assertTrue(para.isMultiSelect());
        QFilter filter = para.getListFilterParameter().getQFilters().get(0);
        assertTrue(filter.test(DataStore.get("task_appropinions", 11L)));
        assertFalse(filter.test(DataStore.get("task_appropinions", 12L)));
        // Closing with rows 11 and 12 numbers both, in the order selected, one per line. Row 12
        // comes through although the filter refuses it, so the answer is not filtered again.
        view.closeShownForm(para, selectedRows(11L, 12L));
        assertEquals("1. Agree\n2. Proceed", view.getModel().getValue("opinion"));
        assertEquals("1. Agree\n2. Proceed", view.getPageCache().get("apprevalmessage_success"));
    }

    @Test
    void withdrawalReasonsOfTheTaskTypeFillTheReasonOrTheMissingBillTypeIsTold() {
        // Reason 7 matches bill type 2 and task type 3. Reason 8, stored after opening, belongs to
        // bill type 4 and fails the filters.
        save("task_withdrawal", "id", 7L, "billtype", 2L, "tasktype", 3L, "enable", "1", "name", "Wrong amount");
        open("approveop", "2", "decisionitem", "1");
        save("task_withdrawal", "id", 8L, "billtype", 4L, "tasktype", 3L, "enable", "1", "createorg", 10L);
        click("withdrawal");
        List<QFilter> filters = ((ListShowParameter) lastShown()).getListFilterParameter().getQFilters();
        // A copy of reason 7 with enable 1 and createorg 10 passes every filter in the list.
        DynamicObject reason = ref("task_withdrawal", "id", 7L, "enable", "1", "createorg", 10L);
        assertTrue(filters.stream().allMatch(filter -> filter.test(reason)));
        assertFalse(filters.stream().allMatch(filter -> filter.test(DataStore.get("task_withdrawal", 8L))));
        // The list answers with a map of withdrawalids. Their names fill the withdrawal field, and
        // the ids are cached as the text [7].
        view.closeShownForm(lastShown(), Collections.singletonMap("withdrawalids", Collections.singletonList(7L)));
        assertEquals("Wrong amount", view.getModel().getValue("withdrawal"));
        assertEquals("[7]", view.getPageCache().get("withdrawal"));
        // Reopening the list preselects the cached ids.
        click("withdrawal");
        assertEquals(Arrays.asList(7L), Arrays.asList(((ListShowParameter) lastShown()).getSelectedRows()));
        // With the task's bill type cleared, the click only shows an error notification.
        save("task_task", "id", 1L, "billtype", null);
        click("withdrawal");
        assertTrue(view.getNotifications().contains("error: 打开批退原因列表失败，未查询单此任务的业务单据！"));
    }

    @Test
    void theRejectNodeDialogAnswerSetsTheNode() {
        open("approveop", "2", "decisionitem", "2");
        click("decisionrejection");
        assertEquals("task_decisionrejection", lastShown().getFormId());
        // The dialog answers with JSON holding the node's id and name. The id goes to the page
        // cache and the name to the field.
        view.closeShownForm(lastShown(), "{\"nodeItemId\":\"n2\",\"nodeShowName\":\"Approve\"}");
        assertEquals("n2", view.getPageCache().get("nodeItemId"));
        assertEquals("Approve", view.getModel().getValue("decisionrejection"));
    }

    @Test
    void saveWritesTheTaskItsStateChangeAndAttachmentsThatReopenWithIt() {
        save("bd_attachment", "id", 31L, "name", "scan.pdf");
        open();
        // 2001 characters are cut to 2000 on save, and the reopened page shows the cut text.
        view.getModel().setValue("opinion", StringUtils.repeat("o", 2001));
        view.getModel().setValue("attachment", new Object[] {31L});
        click("save");
        DynamicObject task = DataStore.get("task_task", 1L);
        assertEquals(StringUtils.repeat("o", 2000), task.getString("apprevalmessage"));
        assertEquals("1", task.getString("approveop"));
        // bizdata_tag on the task takes text from the bill, here its name.
        assertTrue(task.getString("bizdata_tag").contains("Alice"));
        DynamicObject change = rows("task_statechange").get(0);
        // Save writes a state change with operation 26 whose entry rows carry the attachment ids,
        // and the attachments come back when the task reopens.
        assertEquals("26", change.getString("operation"));
        assertEquals(31L, ((DynamicObjectCollection) change.get("entry")).get(0).getLong("attid"));
        assertTrue(view.getNotifications().contains("success: 保存成功。"));
        assertEquals("保存", rows("bos_applog").get(0).getString("opname"));
        openFromList(1L, true);
        assertEquals(StringUtils.repeat("o", 2000), view.getModel().getValue("opinion"));
        assertEquals(OperationStatus.EDIT, view.getShownForms().get(0).getStatus());
        assertEquals(31L, ((DynamicObjectCollection) view.getModel().getValue("attachment")).get(0).getLong("fbasedataid_id"));
        // With pageID pointing at a page that does not exist, save reports that the data is gone.
        view.getPageCache().put("pageID", "gone");
        click("save");
        assertTrue(view.getNotifications().contains("error: 数据已不存在，请刷新页面。"));
    }

    @Test
    void tenRelayedBillButtonsStillLetTheControlDecideCirculation() {
        // Builds bar_1 to bar_10 and saves them under the id of the single control row, replacing
        // its config. All ten fill billbar1 to billbar10, and circulation still follows wf_task
        // 77, now set to false.
        StringBuilder config = new StringBuilder("{");
        for (int i = 1; i <= 10; i++) {
            config.append(i == 1 ? "" : ",").append("\"bar_").append(i).append("\":{\"ctrlapnumber\":\"tbmain.bar_").append(i)
                    .append("\",\"ctrlapname\":\"B").append(i).append("\"}");
        }
        save("task_billattrcontrol", "id", rows("task_billattrcontrol").get(0).getLong("id"), "config", config.append("}").toString());
        save("wf_task", "id", 77L, "control", "{\"circulate\":\"false\"}");
        open();
        assertEquals("B10", view.getControlMetadata().get("billbar10").get("text").toString());
        assertFalse(view.getVisible().get("btncirculation"));
    }

    @Test
    void submitPassesTheTaskOnlyWithThePassRightAndClosesThePage() {
        open();
        // Without tk_mytask_pass on hr_bill, submit is refused with a tip and the state stays 3.
        click("submit");
        assertTrue(view.getNotifications().contains("tip: 无该操作的权限。"));
        assertEquals("3", DataStore.get("task_task", 1L).getString("state"));
        grant("hr_bill", "tk_mytask_pass");
        // An unchecked manual checkpoint blocks the submit with a tip until it is checked.
        DynamicObjectCollection points = new DynamicObjectCollection();
        points.add(ref("entryentity", "checkpoint", 31L, "checkboxfield", false));
        view.getModel().setValue("entryentity", points);
        click("submit");
        assertTrue(view.getNotifications().contains("tip: 请勾选所有人工检查点。"));
        points.get(0).set("checkboxfield", true);
        click("submit");
        // A passed task leaves task_task. Its history row gets its own id and keeps source task 1,
        // state 4 and the prefilled opinion. The state change history and checkpoint rows point at
        // the history id, not at 1.
        assertNull(DataStore.get("task_task", 1L));
        DynamicObject history = rows("task_taskhistory").get(0);
        assertEquals(1L, history.getLong("sourcetaskid"));
        assertEquals("4", history.getString("state"));
        assertEquals("Agreed", history.getString("apprevalmessage"));
        assertEquals(history.getLong("id"), rows("task_statechangehis").get(0).getLong("jobid"));
        assertEquals(history.getLong("id"), rows("task_articheckpoint").get(0).getLong("taskid"));
        assertTrue(view.getActions().contains("close"));
    }

    @Test
    void aRejectionNeedsItsDecisionItemAndReasonBeforeItIsSubmitted() {
        grant("hr_bill", "tk_mytask_nopass");
        open("approveop", "2", "decisionitem", "2");
        // A rejection without a decision item is refused with a tip.
        click("submit");
        assertTrue(view.getNotifications().contains("tip: 请录入“决策项”。"));
        view.getModel().setValue("curdecisionitem", 5L);
        // A reason made only of whitespace counts as empty.
        view.getModel().setValue("withdrawal", " \n ");
        click("submit");
        assertTrue(view.getNotifications().contains("tip: 请录入“批退原因”。"));
        view.getModel().setValue("withdrawal", "Wrong amount");
        // submitandnext submits first and then finds no task to fetch, which it reports as a tip.
        // The history row shows the submit went through, with state 5, the reason text and
        // decision item 5.
        click("submitandnext");
        assertTrue(view.getNotifications().contains("tip: 没有符合规则的待分配任务，不能获取任务。"));
        DynamicObject history = rows("task_taskhistory").get(0);
        assertEquals("5", history.getString("state"));
        assertEquals("Wrong amount", history.getString("unpassreasondesc"));
        assertEquals(5L, history.getLong("decisionitemnew.id"));
    }

    @Test
    void aRefusedSubmitIsShownAsATip() {
        grant("hr_bill", "tk_mytask_pass");
        open();
        // The task moves to state 6 behind the open page, so submit is refused with a tip and the
        // page stays open.
        save("task_task", "id", 1L, "state", "6");
        click("submitandnext");
        assertTrue(view.getNotifications().contains("tip: 任务状态已变更，请刷新后重试。"));
        assertFalse(view.getActions().contains("close"));
    }

    @Test
    void cancelPauseResumesAPausedTaskAndRefreshesItsPauseRecords() {
        grant("hr_bill", "tk_mytask_pause");
        // Submitting with approveop 3 and a pending opinion pauses the task, moving it to state 6,
        // and writes a state change.
        open("approveop", "3");
        view.getModel().setValue("pendingopinion", "wait");
        click("submit");
        // The pause lies a minute back, so it can't share its change time with the cancel below.
        DynamicObject pause = rows("task_statechange").get(0);
        save("task_statechange", "id", pause.getLong("id"), "changetime", new Date(pause.getDate("changetime").getTime() - 60000L));
        // Reopened as paused, cancelpending shows and submit hides.
        open("state", "6", "approveop", null);
        assertTrue(view.getVisible().get("cancelpending"));
        assertFalse(view.getVisible().get("submit"));
        // The pause record panel opens hstc_tkappausere. The ApprovalRecord control is added to
        // that page so that refreshing the records has a control to fill.
        click("pauserecordpanel");
        assertEquals("hstc_tkappausere", lastShown().getFormId());
        ((FormView) view.getView(lastShown().getPageId())).addControl(new ApprovalRecord("pauserecordap"));
        // Without tk_cancelpause the click leaves the task paused.
        click("cancelpending");
        assertEquals("6", DataStore.get("task_task", 1L).getString("state"));
        grant("hr_bill", "tk_cancelpause");
        // With the right, the task returns to state 3 and the operation group to 1.
        click("cancelpending");
        assertEquals("3", DataStore.get("task_task", 1L).getString("state"));
        assertTrue(view.getNotifications().contains("success: 取消暂挂成功。"));
        assertEquals("1", view.getModel().getValue("operationgroupfield"));
        // The record page is found through its page id, cached under hstc_tkappausere_pageid. It
        // lists the newest record first: the cancel, then the pause with its message.
        List<Map<String, Object>> records = ((ApprovalRecord) view.getView(view.getPageCache().get("hstc_tkappausere_pageid"))
                .getControl("pauserecordap")).getData();
        assertEquals(Arrays.asList("取消暂挂", "暂挂"), records.stream().map(r -> r.get("result")).collect(Collectors.toList()));
        assertEquals("wait", records.get(1).get("message"));
        // A second cancel on the task, which is no longer paused, is refused with a tip.
        click("cancelpending");
        assertTrue(view.getNotifications().contains("tip: 只有暂挂状态的任务才可以取消暂挂"));
    }

    @Test
    void aRelayedBillButtonRunsOnTheBill() {
        open();
        // Clicking billbar1 sends the bill page a dynamic form action carrying the toolbar, button
        // and operation key from the config.
        plugin.itemClick(new ItemClickEvent(view.getControl("billbar1"), "billbar1"));
        String action = view.getActions().get(view.getActions().size() - 1);
        assertTrue(action.startsWith("sendDynamicFormAction"));
        assertTrue(action.contains("[\"tbmain\",\"bar_audit\",\"audit\"]"));
        // With the task stored in state 13, the click is cancelled before it runs.
        save("task_task", "id", 1L, "state", "13");
        BeforeItemClickEvent cancelled = new BeforeItemClickEvent(view.getControl("billbar1"), "billbar1");
        plugin.beforeItemClick(cancelled);
        assertTrue(cancelled.isCancel());
    }

    @Test
    void addSignOpensForTheAssignmentAndItsAnswerClosesThePageThroughTheList() {
        open();
        // Add-sign opens for the workflow assignment id as the string 77 and forbids
        // reject-and-go-back on the added node.
        plugin.itemClick(new ItemClickEvent(view.getControl("toolbar"), "btnaddsign"));
        FormShowParameter addSign = lastShown();
        assertEquals("77", addSign.getCustomParam("taskId"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) addSign.getCustomParam("customNodeProp")).get("allowRejectAndGoBack"));
        Map<String, Object> answer = new java.util.HashMap<>();
        answer.put("addsignsucces", "addsignsucces");
        answer.put("addsigntype", "1");
        // An answer carrying addsignsucces reports success on the parent list and closes the page.
        view.closeShownForm(addSign, answer);
        assertTrue(list.getNotifications().contains("success: 加签成功。"));
        assertTrue(view.getActions().contains("close"));
        // Closing the page also refreshes the list.
        plugin.beforeClosed(new BeforeClosedEvent(view));
        assertTrue(list.getActions().contains("refresh"));
    }
}
