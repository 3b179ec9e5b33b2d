/*
 * Checks the counts and click-through lists of the admin workbench card for a signed-in user who
 * leads two of the three user groups in centre SSC. setUp seeds pool-0, pool-1 and history tasks
 * over those groups, so each label's count shows which groups it reads. Each test then calls
 * beforeBindData to fill the labels, or fires label clicks to open lists. The first test also
 * shows how group membership and the card's usergroup field narrow the counts. The second test
 * reads the show parameters of three lists, opened in click order.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.TestRows.save;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.SSC;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.billType;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.card;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.daysAgo;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.ids;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.row;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.rows;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.selected;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.signIn;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.task;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

class WbMyTaskAdminPluginTest {

    /**
     * JUnit makes a fresh test instance per test, so each test gets its own plugin, which
     * card(plugin) in setUp wires to the view.
     */
    private final WbMyTaskAdminPlugin plugin = new WbMyTaskAdminPlugin();

    private DynamicObject me;

    private long group5;

    private long group6;

    private DynamicObject waitDis5;

    private DynamicObject waitDis7;

    private DynamicObject overdue5;

    private DynamicObject doneToday5;

    private FormView view;

    @BeforeEach
    void setUp() {
        me = signIn("name", "me");
        DynamicObject other = save("bos_user", "name", "other");
        // group5 and group6 are led by me and group7 by other, so a count that includes a group7
        // task is not limited to led groups.
        group5 = save("task_usergroup", "sscid", SSC, "leader", me).getLong("id");
        group6 = save("task_usergroup", "sscid", SSC, "leader", me).getLong("id");
        long group7 = save("task_usergroup", "sscid", SSC, "leader", other).getLong("id");
        DynamicObject leave = billType("Leave", 50L);
        // waitDis5 and waitDis7 are the only pool-0, state-1 tasks; while me belongs to no group
        // both are counted, as the first test's lblnumwaitassign of 2 shows.
        waitDis5 = task(true, other, leave, "usergroup", group5, "pooltype", "0", "state", "1");
        waitDis7 = task(true, other, leave, "usergroup", group7, "pooltype", "0", "state", "1");
        task(true, other, leave, "usergroup", group6, "pooltype", "0", "state", "2");
        task(true, other, leave, "usergroup", group5, "pooltype", "1", "state", "3");
        // Of the pool-1 tasks, group5 holds two in state 3, one of them with expirestate 2, so
        // lblnumwaitdeal is 2 and lblnumouttime is 1; the state-3 task of group7 is left out.
        overdue5 = task(true, other, leave, "usergroup", group5, "pooltype", "1", "state", "3", "expirestate", "2");
        // The only state-6 task, in group6, gives lblnumpending its 1 until the usergroup field is
        // narrowed to group5.
        task(true, other, leave, "usergroup", group6, "pooltype", "1", "state", "6");
        task(true, other, leave, "usergroup", group7, "pooltype", "1", "state", "3");
        // Both history rows are stamped one minute past midnight, today's and yesterday's; only
        // the first counts for lblnumtodaydone.
        doneToday5 = task(false, other, leave, "usergroup", group5, "pooltype", "2", "completetime", daysAgo(0));
        task(false, other, leave, "usergroup", group5, "pooltype", "2", "completetime", daysAgo(1));
        view = card(plugin);
    }

    @Test
    void countsTheLedGroupsTasksAndTheWholeCentresWaitingOnesWithoutIsolation() {
        plugin.beforeBindData(new EventObject(view));
        assertEquals("2", text(view, "lblnumwaitassign"));
        assertEquals("1", text(view, "lblnumassignerror"));
        assertEquals("2", text(view, "lblnumwaitdeal"));
        assertEquals("1", text(view, "lblnumouttime"));
        assertEquals("1", text(view, "lblnumpending"));
        assertEquals("1", text(view, "lblnumtodaydone"));

        // Making me an enabled member of group5 narrows lblnumwaitassign to waitDis5 alone, while
        // lblnumwaitdeal stays 2.
        save("task_usergroup", "id", group5, "entryentity", rows(row("userfield", me, "usestatus", true)));
        plugin.beforeBindData(new EventObject(view));
        assertEquals("1", text(view, "lblnumwaitassign"));
        assertEquals("2", text(view, "lblnumwaitdeal"));
        // The list opened by this click carries a filter selecting the same single task, so the
        // count and the list agree.
        view.getControl("lblnumwaitassign").fireClick();
        assertEquals(ids(waitDis5), selected(view.getShownForms().get(0), "task_task"));

        // Choosing groups in the card's usergroup field limits the counts to them, so the state-6
        // task in group6 drops out.
        view.getModel().setValue("usergroup", new Object[] {group5});
        plugin.beforeBindData(new EventObject(view));
        assertEquals("0", text(view, "lblnumpending"));
    }

    @Test
    void clickOpensTaskAdministrationWithPoolFilterAndParameters() {
        // No beforeBindData call is needed before the clicks; each click adds one shown form, read
        // back below by its index.
        view.getModel().setValue("usergroup", new Object[] {group5, group6});
        view.getControl("lblnumouttime").fireClick();
        view.getControl("lblnumwaitassign").fireClick();
        view.getControl("lblnumtodaydone").fireClick();

        ListShowParameter outtime = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("task_administrate", outtime.getFormId());
        assertEquals("task_task", outtime.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, outtime.getOpenStyle().getShowType());
        assertEquals("_submaintab_", outtime.getOpenStyle().getTargetKey());
        assertEquals("任务管理", outtime.getCaption());
        assertEquals(true, outtime.isHasRight());
        assertEquals("ssc", outtime.getCustomParam("ServiceAppId"));
        assertEquals("1", outtime.getCustomParam("pooltype"));
        assertEquals(SSC, (long) outtime.getCustomParam("sscid"));
        // usergroupid is the first selected group, while cusUserGroupIdList holds every selected
        // id as a string.
        assertEquals(group5, (long) outtime.getCustomParam("usergroupid"));
        assertEquals(Arrays.asList(String.valueOf(group5), String.valueOf(group6)), outtime.getCustomParam("cusUserGroupIdList"));
        assertEquals("TaskBusinessManageIndexPlugin", outtime.getCustomParam("sources"));
        assertEquals("2", outtime.getCustomParam("expire"));
        assertEquals(ids(overdue5), selected(outtime, "task_task"));

        ListShowParameter waitAssign = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("0", waitAssign.getCustomParam("pooltype"));
        assertEquals("1", waitAssign.getCustomParam("state"));
        // me is in no group in this test, so the wait-assign filter still spans the whole centre,
        // including group7's task.
        assertEquals(ids(waitDis5, waitDis7), selected(waitAssign, "task_task"));

        ListShowParameter todayDone = (ListShowParameter) view.getShownForms().get(2);
        assertEquals("2", todayDone.getCustomParam("pooltype"));
        // Completed tasks are read from task_taskhistory, not task_task.
        assertEquals(ids(doneToday5), selected(todayDone, "task_taskhistory"));
    }
}
