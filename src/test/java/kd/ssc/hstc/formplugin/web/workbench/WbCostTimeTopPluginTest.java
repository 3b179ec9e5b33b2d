/*
 * Tests WbCostTimeTopPlugin, a card that ranks the signed-in user's completed-task cost time by
 * bill type. setUp saves tasks for that user and one for another user, and passes a serialized
 * customfilter that excludes Hire. The card is hosted with a period tab, a date range and five
 * progress bars. afterCreateNewData only sets the range from the selected tab. beforeBindData
 * loads the bars, and tab selections and date edits then reload them.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.TestRows.save;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.billType;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.card;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.daysAgo;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.signIn;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.task;
import static kd.ssc.hstc.formplugin.web.workbench.WorkbenchHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.util.DateUtils;

class WbCostTimeTopPluginTest {

    private final WbCostTimeTopPlugin plugin = new WbCostTimeTopPlugin();

    private final Tab tab = new Tab("tab", "thismonth");

    private final DateRangeEdit dateRange = new DateRangeEdit("daterange", "startdate", "enddate");

    private FormView view;

    private DynamicObject me;

    @BeforeEach
    void setUp() {
        me = signIn("name", "me");
        DynamicObject leave = billType("Leave", 50L);
        // The two Leave tasks sum to 37.456, shown rounded as "37.46".
        task(false, me, leave, "completetime", daysAgo(0), "costtime", new BigDecimal("30"));
        task(false, me, leave, "completetime", daysAgo(0), "costtime", new BigDecimal("7.456"));
        // Hire is excluded by the customfilter set below, so it never gets a bar.
        task(false, me, billType("Hire", 50L), "completetime", daysAgo(0), "costtime", new BigDecimal("10"));
        task(false, me, billType("Loan", 50L), "completetime", daysAgo(0), "costtime", 5);
        // Forty days back lies outside any current month, so Old shows only once the custom range
        // is widened to sixty days.
        task(false, me, billType("Old", 50L), "completetime", daysAgo(40), "costtime", 90);
        // Another user's larger cost time must not enter the signed-in user's ranking.
        task(false, save("bos_user", "name", "other"), leave, "completetime", daysAgo(0), "costtime", 100);
        view = card(plugin, tab, dateRange, new ProgressBar("progressbar1"), new ProgressBar("progressbar2"),
                new ProgressBar("progressbar3"), new ProgressBar("progressbar4"), new ProgressBar("progressbar5"));
        // The filter travels as a serialized QFilter string in the custom parameters.
        view.getFormShowParameter().setCustomParam("customfilter",
                new QFilter("billtype.name", "<>", "Hire").toSerializedString());
    }

    @Test
    void newDataGetsTheTabsRangeWithoutReloading() {
        // Only the range is set: the month's first day to truncated today. flexnodata stays unset,
        // showing nothing was loaded.
        plugin.afterCreateNewData(new EventObject(view));

        assertEquals(firstOfMonth(), view.getModel().getValue("startdate"));
        assertEquals(DateUtils.getTodayTruncate(), view.getModel().getValue("enddate"));
        assertEquals(null, view.getVisible().get("flexnodata"));
    }

    @Test
    void ranksTheUsersCostTimePerBillTypeWithinTheRangeAndCustomFilter() {
        plugin.afterCreateNewData(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));

        // Preset tabs keep the date range disabled.
        assertEquals(false, view.getEnable().get("daterange"));
        assertBar(1, "Leave", 75, "37.46");
        assertBar(2, "Loan", 10, "5.00");
        // Only the first two rows are visible, for Leave and Loan.
        assertEquals("{flexnodata=false, flextop1=true, flextop2=true, flextop3=false, flextop4=false, flextop5=false}",
                view.getVisible().toString());
    }

    @Test
    void noTasksShowTheNoDataPanel() {
        TestRows.reset();
        plugin.afterCreateNewData(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));

        // With every row removed, all five bar rows are hidden and the no-data panel is shown.
        assertEquals("{flextop1=false, flextop2=false, flextop3=false, flextop4=false, flextop5=false, flexnodata=true}",
                view.getVisible().toString());
    }

    @Test
    void customTabEnablesTheRangeWhoseEditReloadsAndPresetTabsReloadAtOnce() {
        plugin.afterCreateNewData(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));

        // Choosing custom enables the range and sets a max date but keeps the current bars until a
        // date is edited.
        tab.select("custom");
        assertEquals(true, view.getEnable().get("daterange"));
        assertNotNull(dateRange.getMaxDate());
        assertBar(1, "Leave", 75, "37.46");
        // Moving the start sixty days back reloads at once, and Old's 90 takes first place.
        view.getModel().setValue("startdate", DateUtils.addDay(DateUtils.getTodayTruncate(), -60));
        assertBar(1, "Old", 90, "90.00");

        tab.select("today");
        assertEquals(false, view.getEnable().get("daterange"));
        assertBar(1, "Leave", 75, "37.46");

        // The week tab's range begins on a Monday.
        tab.select("thisweek");
        Calendar monday = Calendar.getInstance();
        monday.setTime((Date) view.getModel().getValue("startdate"));
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));

        // A 500 cost task on the month's first day; selecting custom again reloads with the range
        // in the fields, and Early ranks first.
        task(false, me, billType("Early", 50L), "completetime", firstOfMonth(), "costtime", 500);
        tab.select("today");
        tab.select("custom");
        assertEquals("Early", text(view, "tasktype1"));
    }

    /**
     * Truncated today with the day set to 1 gives midnight on the first of the current month.
     */
    private static Date firstOfMonth() {
        Calendar first = Calendar.getInstance();
        first.setTime(DateUtils.getTodayTruncate());
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.getTime();
    }

    /**
     * Checks the bar's percent and text together with the bill-type and cost-time labels of the
     * same row.
     */
    private void assertBar(int index, String billType, int percent, String value) {
        ProgressBar bar = view.getControl("progressbar" + index);
        assertEquals(percent, bar.getPercent());
        assertEquals(value, bar.getText());
        assertEquals(billType, text(view, "tasktype" + index));
        assertEquals(value, text(view, "lblcosttime" + index));
    }
}
