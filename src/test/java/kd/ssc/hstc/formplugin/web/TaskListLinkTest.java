/*
 * Checks that clicking the employee-name link on each task list opens the task approval page for
 * the focused row and cancels the list's own handling, while other links such as billno are left
 * alone. The click helper opens a list view, optionally marks it as the completed pool, focuses a
 * row, fires the hyperlink event and turns the outcome into one string. Because of that, a whole
 * sequence of outcomes can be compared in a single assertion.
 */
package kd.ssc.hstc.formplugin.web;

import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.formplugin.web.htm.common.QuitCommonListPlugin;
import kd.ssc.hstc.formplugin.web.infoAppravol.InfoApprovalBeingListPlugin;
import kd.ssc.hstc.formplugin.web.infoAppravol.InfoApprovalFinishListPlugin;
import kd.ssc.hstc.formplugin.web.onbrd.OnbrdApprovingList;
import kd.ssc.hstc.formplugin.web.onbrd.OnbrdCollaboratingList;
import kd.ssc.hstc.formplugin.web.onbrd.OnbrdCollectingList;
import kd.ssc.hstc.formplugin.web.parttime.ParttimeBillBaseList;
import kd.ssc.hstc.formplugin.web.transfer.TransferBillBaseList;

class TaskListLinkTest {

    /**
     * Clicks the link on a list focused on task 1 (processing) or history 2 (completed pool); gives
     * "cancelled form taskid ifProcessing" of what opened, or "open" when the link was left alone.
     */
    private static String click(AbstractListPlugin plugin, String field, boolean completed) {
        ListView view = open(plugin, null);
        // The completed pool is signalled only through the showpooltype custom parameter; the
        // expected results for the two pools differ by taskid 2 and ifProcessing false instead of
        // 1 and true.
        if (completed) {
            view.getFormShowParameter().setCustomParam("showpooltype", "completed");
        }
        // The history row is focused by a string key and the task row by a long, so both key types
        // reach the plugin.
        view.setFocusRowPkId(completed ? "2" : 1L);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(view, field));
        plugin.billListHyperLinkClick(args);
        // When no form is shown, the cancel flag alone separates a stopped link from one left to
        // default handling.
        if (view.getShownForms().isEmpty()) {
            return args.isCancel() ? "cancelled" : "open";
        }
        // For example, the running task 1 gives "cancelled hstc_taskapprove_acthr 1 true".
        FormShowParameter shown = view.getShownForms().get(0);
        return (args.isCancel() ? "cancelled " : "") + shown.getFormId() + " " + shown.getCustomParam("taskid") + " "
            + shown.getCustomParam("ifProcessing");
    }

    @Test
    void nameLinksOpenTheFocusedTasksDetailOrApprovalPage() {
        TestRows.reset();
        // Task 1 and history row 2 point at the same bill 500, and the history row names task 1 as
        // its source.
        save("task_task", "id", 1L, "billid", "500", "billlongid", 500L);
        save("task_taskhistory", "id", 2L, "billid", "500", "billlongid", 500L, "sourcetaskid", 1L);
        // Each pair is a list plugin and the field key of its name link; the keys mix underscore
        // and dot separators.
        Object[][] lists = {
            {new OnbrdApprovingList(), "hom_onbrdapprove_onboard_ba_em_name"},
            {new OnbrdCollectingList(), "hom_onbrdcollect.onboard.ba_em_name"},
            {new OnbrdCollaboratingList(), "hom_onbrdcollaborate_onbrdid_ba_em_name"},
            {new ParttimeBillBaseList(), "hdm_parttimeapplybill_bb_em_tid_name"},
            {new TransferBillBaseList(), "hdm_transferapply.bb_em_tid.name"},
            {new QuitCommonListPlugin(), "htm_coophandle_quitapply_bb_em_tid_name"}};
        List<String> opened = new ArrayList<>();
        for (Object[] list : lists) {
            // Each list yields three outcomes in this order: the name link in the processing pool,
            // the name link in the completed pool, then billno.
            for (boolean completed : new boolean[] {false, true}) {
                opened.add(click((AbstractListPlugin) list[0], (String) list[1], completed));
            }
            opened.add(click((AbstractListPlugin) list[0], "billno", false));
        }
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < lists.length; i++) {
            expected.add("cancelled hstc_taskapprove_acthr 1 true");
            expected.add("cancelled hstc_taskapprove_acthr 2 false");
            // For billno every list gives "open" except the last, the quit list, which cancels the
            // click without showing a form.
            expected.add(i == lists.length - 1 ? "cancelled" : "open");
        }
        assertEquals(expected, opened);

        // The quit list maps two more name fields, and these open the basehr page rather than
        // acthr.
        QuitCommonListPlugin quit = new QuitCommonListPlugin();
        assertEquals("cancelled hstc_taskapprove_basehr 1 true", click(quit, "htm_quitapplyemp_bb_em_tid_name", false));
        assertEquals("cancelled hstc_taskapprove_basehr 2 false", click(quit, "htm_quitapply_bb_em_tid_name", true));
        assertEquals("cancelled hstc_taskapprove_acthr 1 true",
            click(new InfoApprovalBeingListPlugin(), "hspm_infoapproval_employee_name", false));
        assertEquals("cancelled hstc_taskapprove_acthr 2 false",
            click(new InfoApprovalFinishListPlugin(), "hspm_infoapproval_employee_name", true));
        assertEquals("open", click(new InfoApprovalFinishListPlugin(), "billno", true));
    }
}
