/*
 * Drives the check-in list plugin through its filter, toolbar and dialog callbacks against a list
 * view. setUp resets stored rows, sets current user 7 and opens a fresh view that the tests share
 * with the plugin. The status last searched is kept in the page cache under checkinstatus, and
 * beforeBindData uses it to decide which buttons are visible, so each test searches before
 * binding. Dialog flows are followed by closing each shown form with a result, then checking the
 * next form, the stored rows, the notifications and the refresh actions.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import static kd.ssc.hstc.TestLists.combo;
import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestLists.select;
import static kd.ssc.hstc.TestLists.values;
import static kd.ssc.hstc.TestRows.grant;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.TestRows;

class CheckinListTest {

    /**
     * Key of the check-in status field, as used both in filter columns and in QFilters.
     */
    private static final String STATUS = "hom_onbrdcheckin.checkinstatus";

    private ListView view;

    private CheckinList plugin;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        RequestContext.get().setCurrUserId(7L);
        plugin = new CheckinList();
        view = open(plugin, null);
    }

    @Test
    void statusComboLosesThreeGainsAllAndDefaultsToTheRememberedStatus() {
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        // The status combo starts with items 1 to 5; billno also carries an item 3, which shows
        // that only the status column is changed.
        CommonFilterColumn common = combo(new CommonFilterColumn(), STATUS, "1", "2", "3", "4", "5");
        args.getCommonFilterColumns().add(combo(new CommonFilterColumn(), "billno", "3"));
        args.getCommonFilterColumns().add(common);
        plugin.filterContainerInit(args);
        // Item 3 is removed and 110 is put in front as the all-status item. With nothing cached,
        // 110 becomes both the default and the cached status.
        assertEquals("[110, 1, 2, 4, 5]", values(common).toString());
        assertEquals("110", common.getDefaultValue());
        assertEquals("110", view.getPageCache().get("checkinstatus"));

        // With 4 cached, a scheme column gets the same item changes but defaults to the cached 4
        // instead of 110.
        view.getPageCache().put("checkinstatus", "4");
        args = new FilterContainerInitArgs();
        SchemeFilterColumn scheme = combo(new SchemeFilterColumn(), STATUS, "3", "4");
        args.getSchemeFilterColumns().add(scheme);
        plugin.filterContainerInit(args);
        assertEquals("[110, 4]", values(scheme).toString());
        assertEquals("4", scheme.getDefaultValue());
    }

    @Test
    void theAllStatusFilterIsDroppedFromTheQuery() {
        SetFilterEvent event = new SetFilterEvent(view);
        QFilter waiting = new QFilter(STATUS, "=", "2");
        QFilter number = new QFilter("billno", "=", "110");
        // Only the status filter with value 110 is removed. The status filter with value 2 and the
        // billno filter whose value is also 110 stay, in their order.
        event.getQFilters().addAll(Arrays.asList(new QFilter(STATUS, "=", "110"), waiting, number));
        plugin.setFilter(event);
        assertEquals(Arrays.asList(waiting, number), event.getQFilters());
    }

    @Test
    void theSearchedStatusIsRememberedAndShowsItsButtons() {
        // Searching status 5 caches it; beforeBindData then shows the wait-confirm and breakup
        // buttons and hides the other three.
        search("5");
        assertEquals("5", view.getPageCache().get("checkinstatus"));
        plugin.beforeBindData(new EventObject(view));
        assertEquals("{act_btnwaitconfirmcheckin=true, act_breakup=true, act_btnconfirmcheckin=false, "
            + "act_btnconfirmhascheckin=false, act_btncheckinoverdue=false}", view.getVisible().toString());

        // A search that has no status field leaves the cached 5 in place.
        search(null);
        assertEquals("5", view.getPageCache().get("checkinstatus"));
        search("4");
        plugin.beforeBindData(new EventObject(view));
        assertEquals(Arrays.asList("act_btnconfirmhascheckin", "act_btncheckinoverdue"), shown());
        search("2");
        plugin.beforeBindData(new EventObject(view));
        assertEquals(Collections.singletonList("act_btnconfirmcheckin"), shown());
        // Choosing 110 removes the cached status, and with no status cached every action button is
        // hidden.
        search("110");
        assertEquals(null, view.getPageCache().get("checkinstatus"));
        plugin.beforeBindData(new EventObject(view));
        assertEquals(Collections.emptyList(), shown());
    }

    @Test
    void confirmingSeveralCheckInsRunsCountThenMultiThenCompletesTheTasks() {
        // Task 1001 is at status 2 and task 1002 at status 4; later dialogs use only the bill ids
        // that the count dialog reports as fitting.
        task(1001L, 5001L, "2");
        task(1002L, 5002L, "4");
        grant("hom_waitcheckin", "24IKGJCCX69+");
        select(view, 1001L, 1002L);

        // Confirm first opens the count dialog, passing bill ids rather than task ids.
        plugin.itemClick(new ItemClickEvent(view, "act_btnconfirmcheckin"));
        FormShowParameter count = view.getShownForms().get(0);
        assertEquals("hom_onbrdconfirmcount", count.getFormId());
        assertEquals("hstc", count.getCustomParam("showway"));
        assertEquals(Arrays.asList(5001L, 5002L), count.getCustomParam("onbrdIdList"));

        Map<String, Object> counted = new HashMap<>();
        counted.put("onbrdIdList", Arrays.asList(5001L, 5002L));
        counted.put("fitIds", Collections.singletonList(5001L));
        counted.put("allperson", 2);
        // Closing the count dialog with fitIds [5001] opens the multi dialog for 5001 alone, and
        // nothing is refreshed yet.
        view.closeShownForm(count, counted);
        FormShowParameter multi = view.getShownForms().get(1);
        assertEquals("hom_onbrdconfirmmulti", multi.getFormId());
        assertEquals(Collections.singletonList(5001L), multi.getCustomParam("onbrdIdList"));
        assertTrue(view.getActions().isEmpty());

        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(ref("hom_onbrdconfirmmulti", "id", 5001L));
        // Returning the confirmed row 5001 shows the result page and moves task 1001 into history
        // with state 7. Task 1002 stays, and the list refreshes once with no notification.
        view.closeShownForm(multi, rows);
        assertEquals("hom_onbrdconfirmresult", view.getShownForms().get(2).getFormId());
        assertEquals("[task_task{id=1002}]", QueryServiceHelper.query("task_task", "id", null).toString());
        assertEquals("[task_taskhistory{sourcetaskid=1001, state=7}]",
            QueryServiceHelper.query("task_taskhistory", "sourcetaskid,state", null).toString());
        assertEquals(Collections.singletonList("refresh"), view.getActions());
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    void breakUpOpensItsDialogAndItsCloseShowsTheMessageAndRefreshes() {
        // Status 5 is the one that breakup accepts. When the dialog closes, its msg value is shown
        // as a success notice.
        task(1001L, 5001L, "5");
        grant("hom_waitconfirm", "24IKE4ZWX1B7");
        select(view, 1001L);

        plugin.itemClick(new ItemClickEvent(view, "act_breakup"));
        FormShowParameter breakup = view.getShownForms().get(0);
        assertEquals("hom_onbrdbreakup", breakup.getFormId());
        view.closeShownForm(breakup, Collections.singletonMap("msg", "终止报到成功"));
        assertEquals(Collections.singletonList("success: 终止报到成功"), view.getNotifications());
        assertEquals(Collections.singletonList("refresh"), view.getActions());
    }

    @Test
    void overdueAsksAConfirmRunsTheOperationOnYesAndRefreshesOnAnyAnswer() {
        // Status 4 is combined with an exception check-in bill 5001 and the overdue grant.
        task(1001L, 5001L, "4");
        save("hom_exceptioncheckin", "id", 5001L);
        grant("hom_exceptioncheckin", "24IKIW3/MJ+Y");
        select(view, 1001L);

        plugin.itemClick(new ItemClickEvent(view, "act_btncheckinoverdue"));
        assertEquals(Collections.singletonList("confirm: Mark 1 check-in(s) as overdue?"), view.getNotifications());
        // Cancel still refreshes but runs nothing, so the task stays. Yes then runs the operation
        // for bill 5001 and removes task 1001; the result is the third notification, after the two
        // confirms.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(Collections.singletonList("refresh"), view.getActions());
        assertEquals(1, QueryServiceHelper.query("task_task", "id", null).size());

        plugin.itemClick(new ItemClickEvent(view, "act_btncheckinoverdue"));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("result: success [5001]", view.getNotifications().get(2));
        assertEquals(Arrays.asList("refresh", "refresh"), view.getActions());
        assertTrue(QueryServiceHelper.query("task_task", "id", null).isEmpty());
    }

    @Test
    void eachGuardStopsTheClickWithItsMessage() {
        task(1001L, 5001L, "2");
        // Task 1002 is in state 6 instead of 3, so confirm is refused with a single message and a
        // refresh.
        save("task_task", "id", 1002L, "billlongid", 5002L, "state", "6");
        select(view, 1001L, 1002L);
        plugin.itemClick(new ItemClickEvent(view, "act_btnconfirmcheckin"));
        assertEquals(Collections.singletonList("refresh"), view.getActions());
        assertEquals(1, view.getNotifications().size());

        setUp();
        task(1001L, 5001L, "2");
        // Saving id 1001 again changes its handler to user 8 while the current user is 7, so the
        // handler check stops the click before any dialog opens.
        save("task_task", "id", 1001L, "personid", ref("bos_user", "id", 8L));
        select(view, 1001L);
        plugin.itemClick(new ItemClickEvent(view, "act_btnconfirmcheckin"));
        assertEquals(Collections.singletonList("error: 任务的处理人不是当前用户，不能处理。"), view.getNotifications());
        assertTrue(view.getShownForms().isEmpty());

        setUp();
        task(1001L, 5001L, "2");
        select(view, 1001L);
        // Without a grant, breakup stops at the permission tip. After the grant, status 2 fails
        // the breakup status check, and still no dialog opens.
        plugin.itemClick(new ItemClickEvent(view, "act_breakup"));
        assertEquals(Collections.singletonList("tip: 无该操作的权限。"), view.getNotifications());

        grant("hom_waitconfirm", "24IKE4ZWX1B7");
        plugin.itemClick(new ItemClickEvent(view, "act_breakup"));
        assertEquals("error: the check-in status of the selected records doesn't allow breakup",
            view.getNotifications().get(1));
        assertTrue(view.getShownForms().isEmpty());
    }

    /**
     * Seeds a task in state 3 handled by user 7, together with the check-in bill it points to at
     * the given status.
     */
    private void task(long taskId, long billId, String checkinStatus) {
        save("task_task", "id", taskId, "billlongid", billId, "state", "3", "personid", ref("bos_user", "id", 7L));
        save("hom_onbrdcheckin", "id", billId, "checkinstatus", checkinStatus);
    }


    /**
     * Builds a customfilter search payload; a null status searches billno for "x" instead of
     * searching the status field.
     */
    private void search(String status) {
        Map<String, List<Object>> filter = new HashMap<>();
        filter.put("FieldName", Collections.singletonList(status == null ? "billno" : STATUS));
        filter.put("Value", Collections.singletonList(status == null ? "x" : status));
        Map<String, List<Map<String, List<Object>>>> values = new HashMap<>();
        values.put("customfilter", Collections.singletonList(filter));
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(new SearchClickEvent(view, values)));
    }

    /**
     * Returns the keys of the buttons currently set visible, in the order the view's map gives
     * them.
     */
    private List<String> shown() {
        return view.getVisible().entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }
}
