/*
 * Checks the personal workbench card: counts of the signed-in user's own tasks, limited by the
 * card's taskbillclassify and customfilter parameters, the day-on-day done comparison with its
 * arrows, and the lists that label clicks open. setUp seeds tasks of three bill types and of a
 * second person, so that each limit removes a known task. It then sets both parameters on the
 * card's show parameter before any test binds.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.billType;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.card;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.daysAgo;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.ids;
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
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.TestRows;

class WbMyTaskBizPluginTest {

    private final WbMyTaskBizPlugin plugin = new WbMyTaskBizPlugin();

    private DynamicObject overdue;

    private DynamicObject doneToday;

    private FormView view;

    @BeforeEach
    void setUp() {
        DynamicObject me = signIn("name", "me");
        DynamicObject other = TestRows.save("bos_user", "name", "other");
        DynamicObject leave = billType("Leave", 50L);
        DynamicObject hire = billType("Hire", 60L);
        // Loan shares group 50 with Leave, so only the custom filter on billtype.name removes it,
        // while Hire falls outside the classify list [50].
        DynamicObject loan = billType("Loan", 50L);
        task(true, me, leave, "state", "3");
        overdue = task(true, me, leave, "state", "3", "expirestate", "2");
        task(true, me, leave, "state", "6");
        task(true, me, hire, "state", "3");
        task(true, me, loan, "state", "3");
        // Owned by other, so no count includes it.
        task(true, other, leave, "state", "3");
        doneToday = task(false, me, leave, "completetime", daysAgo(0));
        task(false, me, hire, "completetime", daysAgo(0));
        // Three Leave tasks done yesterday against one counted today (the Hire one is excluded)
        // give lblnumthanlastday 2 and hide the up arrow.
        for (int i = 0; i < 3; i++) {
            task(false, me, leave, "completetime", daysAgo(1));
        }
        view = card(plugin);
        view.getFormShowParameter().setCustomParam("taskbillclassify", Arrays.asList(50L));
        view.getFormShowParameter().setCustomParam("customfilter",
                new QFilter("billtype.name", "<>", "Loan").toSerializedString());
    }

    @Test
    void countsTheUsersTasksOfTheClassifiedAndCustomFilteredBillTypes() {
        plugin.beforeBindData(new EventObject(view));

        assertEquals("2", text(view, "lblnumwaitdeal"));
        assertEquals("1", text(view, "lblnumpending"));
        assertEquals("1", text(view, "lblnumouttime"));
        assertEquals("1", text(view, "lblnumtodaydone"));
        assertEquals("2", text(view, "lblnumthanlastday"));
        // Only the up arrow's visibility is set here; vectorapdown is left untouched when today is
        // below yesterday.
        assertEquals("{vectorapup=false}", view.getVisible().toString());
    }

    @Test
    void sameDoneCountAsYesterdayHidesBothArrows() {
        // Emptying the store leaves zero done on both days, and equal counts print -- and hide
        // both arrows.
        TestRows.reset();
        plugin.beforeBindData(new EventObject(view));

        assertEquals("0", text(view, "lblnumwaitdeal"));
        assertEquals("--", text(view, "lblnumthanlastday"));
        assertEquals("{vectorapup=false, vectorapdown=false}", view.getVisible().toString());
    }

    @Test
    void clickOnACountOpensTheTaskPoolWithItsFilter() {
        plugin.beforeBindData(new EventObject(view));
        view.getControl("lblnumouttime").fireClick();
        view.getControl("lblnumtodaydone").fireClick();
        // Clicking the up arrow opens no form, hence only two shown forms.
        view.getControl("vectorapup").fireClick();

        assertEquals(2, view.getShownForms().size());
        FormShowParameter outtime = view.getShownForms().get(0);
        assertEquals("processing", outtime.getCustomParam("showpooltype"));
        assertEquals(ids(overdue), selected(outtime, "task_task"));
        FormShowParameter todayDone = view.getShownForms().get(1);
        assertEquals("completed", todayDone.getCustomParam("showpooltype"));
        // The click filters keep the classify and custom limits, so the Hire task done today is
        // not selected.
        assertEquals(ids(doneToday), selected(todayDone, "task_taskhistory"));
    }
}
