/*
 * Tests the bizdata bill task lists. BizdatabillTaskList works out a countdown in
 * beforePackageData, then formats it per row in packageData through countDown.
 * BizdatabillTaskHistoryList refreshes bill status for the selected history rows.
 */
package kd.ssc.hstc.formplugin.web.salary.bizdata;

import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestLists.select;
import static kd.ssc.hstc.TestRows.ref;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mvc.list.ListView;
import kd.ssc.hstc.TestRows;

class BizdataBillListTest {

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    @Test
    void fixedPointBillsShowTheDaysLeftInTheirPayPeriod() {
        // Group G1 and period P1 are the keys the rows from row match. The period ends 47 hours
        // from now, which the countdown shows as 2天.
        save("hsbs_bizitemgroup", "id", 7L, "number", "G1", "calperiodtype", ref("bos_ref", "id", 3L), "createorg", ref("bos_ref", "id", 100L));
        save("hsbs_calperiod", "id", 9L, "number", "P1", "enddate",
            new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(47)));
        DynamicObjectCollection page = new DynamicObjectCollection();
        // Row 42, bill type "1", gets a countdown; row 43, bill type "2", gets null.
        page.add(row(42L, "1"));
        page.add(row(43L, "2"));
        BizdatabillTaskList plugin = new BizdatabillTaskList();
        ListView view = open(plugin, null);

        plugin.beforePackageData(new BeforePackageDataEvent(page));
        assertEquals("2天", countDown(plugin, page.get(0)));
        assertNull(countDown(plugin, page.get(1)));

        // This page's row has no id and no bill type. After packaging it, the view holds no
        // countDownMap param, and row 42 no longer gets a countdown, so the second call replaced
        // the earlier result.
        DynamicObjectCollection unreadable = new DynamicObjectCollection();
        unreadable.add(ref("hpdi_bizdatabilltask", "hpdi_bizdatabill.bizitemgroup.number", "G1",
            "hpdi_bizdatabill.calperiod.number", "P1"));
        plugin.beforePackageData(new BeforePackageDataEvent(unreadable));
        assertNull(view.getFormShowParameter().getCustomParam("countDownMap"));
        assertNull(countDown(plugin, page.get(0)));
    }

    @Test
    void refreshStatusAsksForTheSelectedHistoryTasksBills() {
        save("task_taskhistory", "id", 11L, "billlongid", 801L);
        save("hpdi_bizdatabill", "id", 801L);
        BizdatabillTaskHistoryList plugin = new BizdatabillTaskHistoryList();
        ListView view = open(plugin, null);

        // A click with nothing selected only adds the select tip. After selecting history 11, bill
        // 801 gets its status refreshed.
        plugin.itemClick(new ItemClickEvent(view, "refreshstatus"));
        select(view, 11L);
        plugin.itemClick(new ItemClickEvent(view, "refreshstatus"));
        assertEquals("[tip: 请选择要执行的数据。, success: status refreshed for 1 bill(s)]",
            view.getNotifications().toString());
    }

    /**
     * Formats the countdown column for one row, after beforePackageData has run on the page, and
     * returns the formatted value or null.
     */
    private static Object countDown(BizdataBillList plugin, DynamicObject row) {
        PackageDataEvent event = new PackageDataEvent(new DynamicTextColumnDesc("countdown"), row);
        plugin.packageData(event);
        return event.getFormatValue();
    }

    /**
     * Only the id and bill type vary; the group and period numbers always match the seeded G1 and
     * P1.
     */
    private static DynamicObject row(long id, String billType) {
        return ref("hpdi_bizdatabilltask", "id", id, "hpdi_bizdatabill.billtype", billType,
            "hpdi_bizdatabill.bizitemgroup.number", "G1", "hpdi_bizdatabill.calperiod.number", "P1");
    }

}
