/*
 * Tests the admin workbench card TaskDistributionPlugin. setUp builds Ann and Bob in one group,
 * Bob on leave today, and two bill types. It also saves seven tasks, five current and two
 * finished, then hosts the plugin with a tab, two card entries and a chart. beforeBindData fills
 * totals, bill-type and person cards, and the week chart. The later tests click count links, which
 * open task_administrate with preselected task ids, and switch the duty tab, which reuses cached
 * people. A last test checks that task lists longer than one query page are merged.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.TestRows.save;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.billType;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.calendar;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.card;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.day;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.daysAgo;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.group;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.ids;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.selected;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.signIn;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.text;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.time;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Chart;
import kd.bos.form.container.Tab;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.formplugin.web.workbench.admin.TaskDistributionPlugin;

class TaskDistributionPluginTest {

    private final TaskDistributionPlugin plugin = new TaskDistributionPlugin();

    private final Tab dutyTab = new Tab("dutytab", "taballinfo");

    private final CardEntry people = new CardEntry("disentryentity");

    private final CardEntry billTypes = new CardEntry("billtypeentryentity");

    private final Chart chart = new Chart("customchartap");

    private DynamicObject ann;

    private DynamicObject leave;

    private long group;

    private DynamicObject todayTask;

    private DynamicObject overdueTask;

    private FormView view;

    @BeforeEach
    void setUp() {
        // The signed-in user is saved with isadmin true.
        signIn("name", "admin", "isadmin", true);
        ann = save("bos_user", "name", "Ann", "picturefield", "ann.png");
        DynamicObject bob = save("bos_user", "name", "Bob", "picturefield", "bob.png");
        group = group(ann, true, bob, true);
        calendar(day(0, "2", group, 0L, "1", time("00:00", "23:59", "", "", "1")),
                day(0, "3", group, bob.getLong("id"), "", time("00:00", "23:59", "", "", "2")));
        leave = billType("Leave", 50L);
        DynamicObject hire = billType("Hire", 60L);
        todayTask = task(true, ann, leave, "3", daysAgo(0), null);
        // expirestate "2" is the field that makes this task count as overdue for Ann.
        overdueTask = task(true, ann, leave, "3", daysAgo(3), null, "expirestate", "2");
        task(true, ann, hire, "6", daysAgo(2), null);
        task(true, bob, hire, "3", daysAgo(1), null);
        // autoprocess "1" on this task; the task helper gives every other task "0".
        task(true, bob, hire, "3", daysAgo(1), null, "autoprocess", "1");
        task(false, ann, leave, "4", daysAgo(2), daysAgo(0));
        task(false, ann, leave, "4", daysAgo(3), daysAgo(2));
        view = card(plugin, dutyTab, people, billTypes, chart);
    }

    /**
     * Extra key-value pairs are appended after the defaults, so every task carries the shared
     * group and a zero quality-sample library before any extras.
     */
    private DynamicObject task(boolean current, DynamicObject person, DynamicObject billType, String state,
            Object createTime, Object completeTime, Object... more) {
        Object[] base = {"state", state, "createtime", createTime, "completetime", completeTime, "usergroup", group,
            "autoprocess", "0", "qualitysamplelibrary", 0L};
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return WorkbenchHost.task(current, person, billType, all);
    }

    /**
     * The cast reaches the entry rows the plugin writes into the model.
     */
    private DynamicObjectCollection entry(String key) {
        return ((AbstractFormDataModel) view.getModel()).getEntryEntity(key);
    }

    @Test
    void loadsTotalsBillTypeAndPersonCardsAndTheWeekChart() {
        plugin.beforeBindData(new EventObject(view));

        assertEquals("3", text(view, "todonum"));
        assertEquals("1", text(view, "addnum"));
        assertEquals("2", text(view, "residuenum"));
        // The average is formatted with two decimals.
        assertEquals("3.00", text(view, "avgnum"));

        // Leave comes first with 2, the two current Leave tasks todayTask and overdueTask.
        assertEquals("Leave", entry("billtypeentryentity").get(0).getString("taskbill"));
        assertEquals(2, entry("billtypeentryentity").get(0).getInt("taskbillnum"));
        assertEquals("Hire", entry("billtypeentryentity").get(1).getString("taskbill"));

        DynamicObject annCard = entry("disentryentity").get(0);
        assertEquals(ann.getString("id"), annCard.getString("userid"));
        // Ann's card reads doing 2, push 1, overdue 1, done 1; of her two finished tasks only one
        // has a completion date of today.
        assertEquals("2 1 1 1", annCard.get("doingnum") + " " + annCard.get("pushnum") + " "
                + annCard.get("overduenum") + " " + annCard.get("donenum"));
        assertEquals("Bob", entry("disentryentity").get(1).getString("username"));
        // Child visibility is keyed by row index and label: row 0 (Ann) online, row 1 (Bob, on
        // leave) offline.
        assertEquals("{0:lblonline=true, 0:lbloffline=false, 1:lblonline=false, 1:lbloffline=true}",
                people.getChildVisible().toString());
        // The on-duty people are also stored in the page cache, which the duty tab reads later.
        assertTrue(view.getPageCache().get("ondutyinfo").contains("Ann"));

        // The first axis holds seven distinct day categories.
        assertEquals(7, new HashSet<>(chart.getAxes().get(0).getCategorys()).size());
        assertEquals(5, chart.getAxes().get(1).getMax());
        assertArrayEquals(new Integer[] {0, 0, 0, 0, 2, 2, 1}, chart.getSeries().get(0).getData());
        assertArrayEquals(new Integer[] {0, 0, 0, 0, 0, 2, 3}, chart.getSeries().get(1).getData());
        assertArrayEquals(new Integer[] {0, 0, 0, 0, 0, 1, 0}, chart.getSeries().get(2).getData());
        assertTrue(chart.isRefreshed());
    }

    @Test
    void dutyTabShowsTheCachedPeopleAndCountLinksOpenTaskAdministration() {
        plugin.beforeBindData(new EventObject(view));
        // Clicking row 0 opens task_administrate with pooltype "1" and Ann's two current Leave
        // tasks preselected.
        people.hyperLinkClick("doingnum", 0);
        people.hyperLinkClick("overduenum", 0);
        billTypes.hyperLinkClick("taskbillnum", 0);
        // Selecting offdutyinfo rebuilds the person entry from the cache, leaving only Bob with
        // his offline label hidden.
        dutyTab.select("offdutyinfo");

        FormShowParameter doing = view.getShownForms().get(0);
        assertEquals("task_administrate", doing.getFormId());
        assertEquals("1", doing.getCustomParam("pooltype"));
        assertEquals(ids(todayTask, overdueTask), selected(doing, "task_task"));
        FormShowParameter overdue = view.getShownForms().get(1);
        // The overdue link leaves the state parameter unset and narrows the selection to the
        // overdue task only.
        assertNull(overdue.getCustomParam("state"));
        assertEquals(ids(overdueTask), selected(overdue, "task_task"));
        FormShowParameter bill = view.getShownForms().get(2);
        assertEquals(leave.getString("id"), bill.getCustomParam("billtypeid"));
        assertEquals(ids(todayTask, overdueTask), selected(bill, "task_task"));

        assertEquals(1, entry("disentryentity").size());
        assertEquals("Bob", entry("disentryentity").get(0).getString("username"));
        assertEquals(false, people.getChildVisible().get("0:lbloffline"));

        // Filtering to a newly created group and returning to the all tab leaves no person cards.
        view.getModel().setValue("usergroup", new Object[] {group()});
        dutyTab.select("taballinfo");
        assertEquals(0, entry("disentryentity").size());
    }

    @Test
    void pagesOfMoreThan2000TasksAreMerged() {
        // 2000 more current Leave tasks for Ann make 2003 to-do tasks, so the counts below hold
        // only if every page of results is merged without loss or duplication.
        for (int i = 0; i < 2000; i++) {
            task(true, ann, leave, "3", daysAgo(1), null);
        }
        plugin.beforeBindData(new EventObject(view));

        assertEquals("2003", text(view, "todonum"));
        assertEquals(2002, entry("billtypeentryentity").get(0).getInt("taskbillnum"));
        assertEquals(2002, entry("disentryentity").get(0).getInt("doingnum"));
    }
}
