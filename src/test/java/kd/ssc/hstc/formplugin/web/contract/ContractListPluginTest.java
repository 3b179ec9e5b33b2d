/*
 * Exercises the contract list plugins against rows saved through TestRows and list views opened
 * with TestLists, then checks what the plugins leave on the view: notifications, actions, shown
 * forms and custom parameters. Column pinning and sort order come from the list-creation and
 * filter hooks. The join filters appear only once matching activity rows exist. Button clicks are
 * checked against the selected tasks' state and the user's grants, and hyperlink clicks against
 * the focused task or history row. Every test starts from cleared rows.
 */
package kd.ssc.hstc.formplugin.web.contract;

import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestLists.select;
import static kd.ssc.hstc.TestRows.grant;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.contract.apply.ContractApplyEndListPlugin;
import kd.ssc.hstc.formplugin.web.contract.apply.ContractApplyNewListPlugin;
import kd.ssc.hstc.formplugin.web.contract.electric.ElectricCompanySignListPlugin;
import kd.ssc.hstc.formplugin.web.contract.electric.ElectricSignBeginListPlugin;
import kd.ssc.hstc.formplugin.web.contract.electric.ElectricSignCheckListPlugin;
import kd.ssc.hstc.formplugin.web.contract.papersign.PaperSignBeginListPlugin;
import kd.ssc.hstc.formplugin.web.contract.papersign.PaperSignCheckListPlugin;
import kd.ssc.hstc.formplugin.web.contract.papersign.PaperSignComListPlugin;

class ContractListPluginTest {

    /**
     * State value the tests give to tasks that the stop, complete and archive buttons accept; task
     * 1003 gets "7" so that it draws the pending-only tips.
     */
    private static final String PENDING = "3";

    /**
     * Custom parameter key under which initialize stores the join filters, read back as a map from
     * entity key to a list of QFilter.
     */
    private static final String JOIN_MAP = "MultEntity_JoinOnRelationMap";

    @BeforeEach
    void setUp() {
        // Clears saved rows before each test so that ids and activity rows from one test cannot
        // reach the next.
        TestRows.reset();
    }

    /**
     * Builds one ListColumn per key, lets the plugin's beforeCreateListColumns mark them, and
     * returns each column's fixed flag in key order; a result of [true, true, false] means the
     * first two keys were pinned.
     */
    private static List<Boolean> pin(BizTaskCommonList plugin, String... keys) {
        List<IListColumn> columns = new ArrayList<>();
        for (String key : keys) {
            columns.add(new ListColumn(key));
        }
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(plugin, columns));
        List<Boolean> fixed = new ArrayList<>();
        columns.forEach(column -> fixed.add(((ListColumn) column).isFixed()));
        return fixed;
    }

    @Test
    void listsPinThePhotoAndNameColumnsAndSetTheirSortOrder() {
        ContractApplyNewListPlugin apply = new ContractApplyNewListPlugin();
        // For the new-apply list the photo and name columns are pinned and the signed date is not;
        // for company signing billno stays loose while photo and name are pinned, so pinning
        // follows the key, not its position.
        assertEquals(Arrays.asList(true, true, false), pin(apply, "hlcm_contractapplynew.person.headsculpture",
            "hlcm_contractapplynew.empname", "hlcm_contractapplynew.signeddate"));
        ElectricCompanySignListPlugin csign = new ElectricCompanySignListPlugin();
        assertEquals(Arrays.asList(false, true, true), pin(csign, "billno",
            "hlcm_electric_csignlist.person.headsculpture", "hlcm_electric_csignlist.signapply.empname"));

        // The same event is reused, so the second setFilter replaces the order-by of the first;
        // ending contracts sort by priority descending and old start date, company signing by
        // priority ascending and signed date.
        SetFilterEvent event = new SetFilterEvent(apply);
        new ContractApplyEndListPlugin().setFilter(event);
        assertEquals("tasklevelid.priority desc,receivetime asc,hlcm_contractapplyend.oldcontract.startdate asc",
            event.getOrderBy());
        csign.setFilter(event);
        assertEquals("tasklevelid.priority asc,receivetime asc,hlcm_electric_csignlist.signapply.signeddate asc",
            event.getOrderBy());
    }

    @Test
    void signingListsJoinOnActivityInstancesOnlyWhenTheActivityExists() {
        ElectricSignBeginListPlugin begin = new ElectricSignBeginListPlugin();
        ListView view = open(begin, "hstc_electricbegin_ql");
        begin.initialize();
        // With no hrcs_activity row yet, initialize stores no join map at all.
        assertNull(view.getFormShowParameter().getCustomParam(JOIN_MAP));

        // Saving activities with these numbers makes the next initialize add a filter keyed by the
        // plugin's own entity; compId is reused below to show the filter picks only the matching
        // activity.
        long beginId = save("hrcs_activity", "number", "hlcm_electricsign_begin").getLong("id");
        long compId = save("hrcs_activity", "number", "hlcm_papersign_comp").getLong("id");
        begin.initialize();
        Map<String, List<QFilter>> map = view.getFormShowParameter().getCustomParam(JOIN_MAP);
        assertEquals(Collections.singleton("hlcm_electric_beginlist"), map.keySet());
        DynamicObject row = ref("hstc_electricbegin_ql");
        // The filter rejects id 0 and another activity's id, and accepts only the id of the
        // activity saved for this list.
        row.set("hlcm_electric_beginlist.activityins.activity.id", 0L);
        assertFalse(map.get("hlcm_electric_beginlist").get(0).test(row));
        row.set("hlcm_electric_beginlist.activityins.activity.id", compId);
        assertFalse(map.get("hlcm_electric_beginlist").get(0).test(row));
        row.set("hlcm_electric_beginlist.activityins.activity.id", beginId);
        assertTrue(map.get("hlcm_electric_beginlist").get(0).test(row));

        // The paper completion activity was saved above, so this list also gets a one-key map.
        PaperSignComListPlugin comp = new PaperSignComListPlugin();
        view = open(comp, "hstc_papercom_ql");
        comp.initialize();
        map = view.getFormShowParameter().getCustomParam(JOIN_MAP);
        assertEquals(Collections.singleton("hlcm_paper_complist"), map.keySet());

        // The check activity is saved just before its plugin initializes, and the map holds only
        // that list's own entity key even though other activities exist.
        save("hrcs_activity", "number", "hlcm_electricsign_check");
        ElectricSignCheckListPlugin check = new ElectricSignCheckListPlugin();
        view = open(check, "hstc_electriccheck_ql");
        check.initialize();
        map = view.getFormShowParameter().getCustomParam(JOIN_MAP);
        assertEquals(Collections.singleton("hlcm_electric_checklist"), map.keySet());

        long csignId = save("hrcs_activity", "number", "hlcm_electricsign_csign").getLong("id");
        ElectricCompanySignListPlugin csign = new ElectricCompanySignListPlugin();
        view = open(csign, "hstc_electriccsign_ql");
        csign.initialize();
        map = view.getFormShowParameter().getCustomParam(JOIN_MAP);
        row = ref("hstc_electriccsign_ql");
        row.set("hlcm_electric_csignlist.activityins.activity.id", compId);
        assertFalse(map.get("hlcm_electric_csignlist").get(0).test(row));
        row.set("hlcm_electric_csignlist.activityins.activity.id", csignId);
        assertTrue(map.get("hlcm_electric_csignlist").get(0).test(row));
    }

    @Test
    void stopSignChecksTheSelectionAsksAndStopsOneTask() {
        // Tasks 1001 and 1002 are pending and 1003 is not; only bill 5001 exists, which the
        // confirmed stop below relies on.
        save("task_task", "id", 1001L, "billlongid", 5001L, "state", PENDING);
        save("task_task", "id", 1002L, "billlongid", 5002L, "state", PENDING);
        save("task_task", "id", 1003L, "billlongid", 5003L, "state", "7");
        save("hlcm_paper_beginlist", "id", 5001L);
        PaperSignBeginListPlugin plugin = new PaperSignBeginListPlugin();
        ListView view = open(plugin, "hstc_paperbegin_ql");
        ItemClickEvent stop = new ItemClickEvent(plugin, "act_stopsign");

        // The clicks run in the order of the expected tips: nothing selected, two rows, a
        // non-pending task for stop, the same task for complete, company sign and archive, then an
        // unknown task id; the btnnew click on a valid row adds nothing, giving seven tips for
        // eight clicks.
        plugin.itemClick(stop);
        select(view, 1001L, 1002L);
        plugin.itemClick(stop);
        select(view, 1003L);
        plugin.itemClick(stop);
        for (String key : new String[] {"act_compsign", "act_companysign", "act_archive"}) {
            plugin.itemClick(new ItemClickEvent(plugin, key));
        }
        select(view, 9999L);
        plugin.itemClick(stop);
        select(view, 1001L);
        plugin.itemClick(new ItemClickEvent(plugin, "btnnew"));
        assertEquals(Arrays.asList("tip: 请选择要执行的数据。", "tip: 一次只能终止一条签署，请选择一条需要终止签署的单据。",
            "tip: 只有“待处理”状态的任务才可以操作终止签署。", "tip: 只有“待处理”状态的任务才可以操作完成签署。",
            "tip: 只有“待处理”状态的任务才可以操作完成签署。", "tip: 只有“待处理”状态的任务才可以操作确认归档。", "tip: 未找到该任务。"),
            view.getNotifications());

        // With 1001 still selected, stop asks for confirmation each time; answering No does
        // nothing, while Yes reports success and refreshes the list exactly once.
        view.getNotifications().clear();
        plugin.itemClick(stop);
        view.answerConfirm(MessageBoxResult.No);
        plugin.itemClick(stop);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Arrays.asList("confirm: 确定要终止签署吗？", "confirm: 确定要终止签署吗？", "success: 终止签署成功。"),
            view.getNotifications());
        assertEquals(Collections.singletonList("refresh"), view.getActions());
    }

    @Test
    void beginSignOpensTheSigningPageAndSignsTheBillsWhenItReturns() {
        save("task_task", "id", 1001L, "billlongid", 5001L, "state", PENDING);
        save("task_task", "id", 1002L, "billlongid", 5002L, "state", PENDING);
        save("hlcm_electric_beginlist", "id", 5001L);
        ElectricSignBeginListPlugin plugin = new ElectricSignBeginListPlugin();
        ListView view = open(plugin, "hstc_electricbegin_ql");
        // Bill ids come from each selected task's billlongid, so tasks 1001 and 1002 yield [5001,
        // 5002] in selection order.
        select(view, 1001L, 1002L);

        plugin.itemClick(new ItemClickEvent(plugin, "act_beginsign"));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hlcm_electric_beginlist", shown.getFormId());
        assertEquals(Arrays.asList(5001L, 5002L), shown.getCustomParam("billids"));
        // Closing with null as the return data neither signs nor refreshes.
        view.closeShownForm(shown, null);
        assertTrue(view.getActions().isEmpty());

        // The first "ok" close fails because bill 5002 is not saved yet, but it still refreshes;
        // after the save, the second close reports success for both ids, giving two refreshes in
        // all.
        view.closeShownForm(shown, "ok");
        save("hlcm_electric_beginlist", "id", 5002L);
        view.closeShownForm(shown, "ok");
        assertEquals(Arrays.asList("result: beginsign: no hlcm_electric_beginlist 5002", "result: success [5001, 5002]"),
            view.getNotifications());
        assertEquals(Arrays.asList("refresh", "refresh"), view.getActions());
    }

    @Test
    void workflowButtonsNeedTheUsersPermission() {
        // User 7 has no grant yet, so the begin-sign button is cancelled and a no-permission tip
        // is shown.
        RequestContext.get().setCurrUserId(7L);
        PaperSignBeginListPlugin plugin = new PaperSignBeginListPlugin();
        ListView view = open(plugin, "hstc_paperbegin_ql");
        BeforeItemClickEvent denied = new BeforeItemClickEvent(plugin, "act_beginsign");
        plugin.beforeItemClick(denied);
        assertTrue(denied.isCancel());
        assertEquals(Collections.singletonList("tip: 无该操作的权限。"), view.getNotifications());

        // After this grant on the paper begin entity the same button passes; btnnew and the check
        // list's stop button are not cancelled either.
        grant("hlcm_paper_beginlist", "2BEGOC9WTO6A");
        BeforeItemClickEvent granted = new BeforeItemClickEvent(plugin, "act_beginsign");
        plugin.beforeItemClick(granted);
        BeforeItemClickEvent other = new BeforeItemClickEvent(plugin, "btnnew");
        plugin.beforeItemClick(other);
        PaperSignCheckListPlugin check = new PaperSignCheckListPlugin();
        open(check, "hstc_papercheck_ql");
        BeforeItemClickEvent unmapped = new BeforeItemClickEvent(check, "act_stopsign");
        check.beforeItemClick(unmapped);
        assertFalse(granted.isCancel() || other.isCancel() || unmapped.isCancel());
    }

    @Test
    void nameLinkOpensTheFocusedTasksDetailPage() {
        DynamicObject ssc = save("bos_org", "id", 9L);
        DynamicObject person = save("bos_user", "id", 7L);
        save("task_task", "id", 1001L, "billlongid", 5001L, "billnumber", "hlcm_paper_checklist", "state", PENDING,
            "sscid", ssc, "personid", person);
        save("task_taskhistory", "id", 2001L, "billlongid", 5001L, "sourcetaskid", 1001L);
        PaperSignCheckListPlugin plugin = new PaperSignCheckListPlugin();
        ListView view = open(plugin, "hstc_papercheck_ql");
        view.setFocusRowPkId(1001L);

        // A link on any other field is left to default handling: it is not cancelled and no form
        // opens.
        HyperLinkClickArgs other = new HyperLinkClickArgs(new HyperLinkClickEvent(plugin, "billno"));
        plugin.billListHyperLinkClick(other);
        assertFalse(other.isCancel());
        assertTrue(view.getShownForms().isEmpty());
        // The signer-name link is cancelled and replaced by the task detail page, opened for edit
        // with the focused task's fields; billid arrives as the string "5001", while sscid and
        // personid are the ids of the referenced rows.
        HyperLinkClickArgs name = new HyperLinkClickArgs(
            new HyperLinkClickEvent(plugin, "hlcm_paper_checklist_signapply_empname"));
        plugin.billListHyperLinkClick(name);
        assertTrue(name.isCancel());
        FormShowParameter detail = view.getShownForms().get(0);
        assertEquals("hstc_taskapprove_acthr", detail.getFormId());
        assertEquals(OperationStatus.EDIT, detail.getStatus());
        assertEquals(Arrays.asList(1001L, true, "5001", "hlcm_paper_checklist", PENDING, 9L, 7L), Arrays.asList(
            detail.getCustomParam("taskid"), detail.getCustomParam("ifProcessing"), detail.getCustomParam("billid"),
            detail.getCustomParam("billnumber"), detail.getCustomParam("state"), detail.getCustomParam("sscid"),
            detail.getCustomParam("personid")));

        // In the completed pool the focused id is looked up among task history rows, so 2001 opens
        // read-only with ifProcessing false and its source task id.
        view.getFormShowParameter().setCustomParam("showpooltype", "completed");
        view.setFocusRowPkId(2001L);
        plugin.billListHyperLinkClick(name);
        detail = view.getShownForms().get(1);
        assertEquals(OperationStatus.VIEW, detail.getStatus());
        assertEquals(Arrays.asList(2001L, false, 1001L), Arrays.asList(detail.getCustomParam("taskid"),
            detail.getCustomParam("ifProcessing"), detail.getCustomParam("sourcetaskid")));
        // Task 1001 has no history row, so in the completed pool the link shows a not-found error
        // instead of a form.
        view.setFocusRowPkId(1001L);
        plugin.billListHyperLinkClick(name);
        assertEquals(Collections.singletonList("error: 未找到该任务。"), view.getNotifications());
    }
}
