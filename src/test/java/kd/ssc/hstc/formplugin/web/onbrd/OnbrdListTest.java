/*
 * Tests the onboarding task list plugins on list views opened by listView, with current user 7. It
 * covers the approving list's caption and its removal of approve status 50 from filters, and the
 * notice buttons of the approving and collecting lists. It also covers the collaborating list's
 * commit, which reports invalid tasks, refreshes on a changed state, or completes a task into
 * history.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import static kd.ssc.hstc.TestLists.combo;
import static kd.ssc.hstc.TestLists.values;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.TestLists;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.common.TaskStateEnum;

class OnbrdListTest {

    /**
     * The approve-status field whose "50" option the approving list removes.
     */
    private static final String STATUS = "hom_onbrdapprove.approvestatus";

    @BeforeEach
    void setUp() {
        TestRows.reset();
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * Selected pks need not have rows; the commit test selects task 4, which was never saved.
     */
    static ListView listView(AbstractListPlugin plugin, Object... selectedPks) {
        ListView view = TestLists.open(plugin, null);
        TestLists.select(view, selectedPks);
        return view;
    }

    @Test
    void approvalListSetsItsCaptionAndHidesStatus50() {
        OnbrdApprovingList plugin = new OnbrdApprovingList();
        listView(plugin);
        FormShowParameter parameter = new FormShowParameter();
        plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
        assertEquals("信息审核", parameter.getCaption());

        FilterContainerInitArgs args = new FilterContainerInitArgs();
        CommonFilterColumn first = new CommonFilterColumn();
        CommonFilterColumn second = new CommonFilterColumn();
        SchemeFilterColumn scheme = new SchemeFilterColumn();
        // A column with options 10, 50 and 60 loses only 50. A column whose sole option is 50
        // keeps it. The scheme column loses 50 as well.
        args.getCommonFilterColumns().add(combo(first, STATUS, "10", "50", "60"));
        args.getCommonFilterColumns().add(combo(second, STATUS, "50"));
        args.getSchemeFilterColumns().add(combo(scheme, STATUS, "50", "60"));
        plugin.filterContainerInit(args);
        assertEquals(Arrays.asList("10", "60"), values(first));
        assertEquals(Arrays.asList("50"), values(second));
        assertEquals(Arrays.asList("60"), values(scheme));

        // Only a compare-type event on the status field drops 50; any other field keeps both
        // items.
        for (String key : new String[] {STATUS, "hom_onbrdapprove.other"}) {
            ListColumnCompareTypesSetEvent event = new ListColumnCompareTypesSetEvent(key);
            for (String value : new String[] {"50", "60"}) {
                ValueMapItem item = new ValueMapItem();
                item.setValue(value);
                event.getComboItems().add(item);
            }
            plugin.listColumnCompareTypesSet(event);
            assertEquals(STATUS.equals(key) ? 1 : 2, event.getComboItems().size());
        }
    }

    @Test
    void remindRunsTheNoticeOperationOnTheSelectedTasksBills() {
        // Tasks 1 and 2 point to bills 11 and 12. Both have collectapprovereject rows, but only 11
        // has a collectmanagesub row.
        save("task_task", "id", 1L, "billlongid", 11L);
        save("task_task", "id", 2L, "billlongid", 12L);
        save("hom_collectapprovereject", "id", 11L);
        save("hom_collectapprovereject", "id", 12L);
        save("hom_collectmanagesub", "id", 11L);

        OnbrdApprovingList approving = new OnbrdApprovingList();
        ListView view = listView(approving, 1L, 2L);
        // The approving list's notice succeeds because both bills exist in
        // hom_collectapprovereject.
        approving.itemClick(new ItemClickEvent(view, "act_btnnotice"));
        assertEquals(Arrays.asList("success: 提醒成功"), view.getNotifications());

        OnbrdCollectingList collecting = new OnbrdCollectingList();
        view = listView(collecting, 1L, 2L);
        collecting.itemClick(new ItemClickEvent(view, "act_notice"));
        // For the collecting list, the missing collectmanagesub 12 surfaces as an operation result
        // instead of success. Selecting only task 1 succeeds.
        assertEquals(Arrays.asList("result: donothing_notice: no hom_collectmanagesub 12"), view.getNotifications());
        view = listView(collecting, 1L);
        collecting.itemClick(new ItemClickEvent(view, "act_notice"));
        assertEquals(Arrays.asList("success: 提醒成功"), view.getNotifications());
    }

    @Test
    void commitShowsValidationErrorsOrRefreshesOnAStateChangeOrCompletesTheTasks() {
        // Task 1 is to-be-audit, 2 is paused, 3 is to-be-distributed and 5 is to-be-audit. Task 4
        // is never saved.
        save("task_task", "id", 1L, "billlongid", 11L, "personid", ref("bos_user", "id", 7L), "state", TaskStateEnum.TO_BE_AUDIT.getValue());
        save("task_task", "id", 2L, "billlongid", 12L, "personid", ref("bos_user", "id", 7L), "state", TaskStateEnum.PAUSE.getValue());
        save("task_task", "id", 3L, "billlongid", 13L, "personid", ref("bos_user", "id", 7L), "state", TaskStateEnum.TO_BE_DIS.getValue());
        save("task_task", "id", 5L, "billlongid", 15L, "personid", ref("bos_user", "id", 7L), "state", TaskStateEnum.TO_BE_AUDIT.getValue());
        save("hom_activehandle", "id", 11L);
        OnbrdCollaboratingList plugin = new OnbrdCollaboratingList();

        // Every invalid task is named in a single error notice, with lines joined by a newline.
        // Nothing is refreshed and nothing is committed.
        ListView view = listView(plugin, 1L, 2L, 4L);
        plugin.itemClick(new ItemClickEvent(view, "act_commit"));
        assertEquals(Arrays.asList("error: 任务2：任务已暂挂，不能处理。\n任务4：任务不存在或已处理完成。"),
            view.getNotifications());
        assertTrue(view.getActions().isEmpty());

        // Task 3 gets no error line, but its state leads to the state-changed tip and a refresh
        // instead of a commit.
        view = listView(plugin, 1L, 3L);
        plugin.itemClick(new ItemClickEvent(view, "act_commit"));
        assertEquals(Arrays.asList("tip: 任务状态已变更，请刷新后重试。"), view.getNotifications());
        assertEquals(Arrays.asList("refresh"), view.getActions());

        // Bill 15 has no hom_activehandle row, so the consent result is shown first and a refresh
        // follows.
        view = listView(plugin, 5L);
        plugin.itemClick(new ItemClickEvent(view, "act_commit"));
        assertEquals(Arrays.asList("result: consent: no hom_activehandle 15", "refresh"),
            Arrays.asList(view.getNotifications().get(0), view.getActions().get(0)));

        // This state-change row for job 1 is saved before the commit so the test can check where
        // it ends up afterwards.
        save("task_statechange", "jobid", 1L, "operation", "3");
        view = listView(plugin, 1L);
        plugin.itemClick(new ItemClickEvent(view, "act_commit"));
        assertEquals(Arrays.asList("success: 操作成功"), view.getNotifications());
        assertEquals(Arrays.asList("refresh"), view.getActions());
        // Committing task 1 removes it from task_task, leaving 3 of the 4 seeded tasks.
        assertEquals(3, QueryServiceHelper.query("task_task", "id", null).size());
        DynamicObject history = QueryServiceHelper.queryOne("task_taskhistory", "id,sourcetaskid,billlongid,state,pooltype,completetime", null);
        // The history row keeps source task 1, bill 11, the processed state, pool type 2 and a
        // completion time.
        assertEquals("[1, 11, " + TaskStateEnum.PROCESSED.getValue() + ", 2]", Arrays.asList(history.get("sourcetaskid"),
            history.get("billlongid"), history.get("state"), history.get("pooltype")).toString());
        assertNotNull(history.get("completetime"));
        // 历史任务页面按历史任务id读取状态变更历史
        assertEquals(history.get("id"), QueryServiceHelper.queryOne("task_statechangehis", "jobid", null).get("jobid"));
    }
}
