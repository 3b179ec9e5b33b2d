/*
 * Tests the income proof task lists. In setUp, history task 11 and live task 21 both point to bill
 * 501, the user is 7, and the history list is open. The tests cover pinned photo and name columns,
 * opening the issue log from the print-count link and from a button, and role and existence checks
 * on guarded buttons. They also cover issue, preview and download operations, and the resign
 * dialog, whose selection is kept in the page cache until the dialog closes.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestLists.select;
import static kd.ssc.hstc.TestRows.grant;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.DataStore;
import kd.ssc.hstc.TestRows;

class IncomeTaskListTest {

    private ListView view;

    private IncomeTaskHistoryList plugin;

    @BeforeEach
    void setUp() {
        TestRows.reset();
        RequestContext.get().setCurrUserId(7L);
        // Both rows share bill 501, so the issue-log filter is 501 whether it starts from the live
        // list or the history list.
        save("task_taskhistory", "id", 11L, "billlongid", 501L);
        save("task_task", "id", 21L, "billlongid", 501L);
        plugin = new IncomeTaskHistoryList();
        view = open(plugin, null);
    }

    @Test
    void photoAndNameColumnsArePinned() {
        for (AbstractListPlugin list : Arrays.asList(new IncomeTaskList(), plugin)) {
            ListColumn photo = new ListColumn("hcss_incomeproofhandle.employee.headsculpture");
            ListColumn name = new ListColumn("hcss_incomeproofhandle.employee.name");
            // Both lists pin the photo and name columns.
            list.beforeCreateListColumns(new BeforeCreateListColumnsArgs(view, Arrays.<IListColumn>asList(photo, name)));
            assertTrue(photo.isFixed() && name.isFixed());
        }
    }

    @Test
    void printCountLinkAndButtonOpenTheIssueLogOfTheBill() {
        IncomeTaskList current = new IncomeTaskList();
        ListView currentView = open(current, null);
        currentView.setFocusRowPkId(21L);
        HyperLinkClickArgs other = new HyperLinkClickArgs(new HyperLinkClickEvent(currentView, "billno"));
        // A billno link click is not cancelled. The print-count link opens nothing until
        // hcss_incomeproof_view is granted. After that it opens the issue log and is itself
        // cancelled.
        current.billListHyperLinkClick(other);
        HyperLinkClickArgs link = new HyperLinkClickArgs(
            new HyperLinkClickEvent(currentView, "hcss_incomeproofhandle_printnum"));
        current.billListHyperLinkClick(link);
        assertTrue(currentView.getShownForms().isEmpty());
        grant("hcss_incomeproofhandle", "hcss_incomeproof_view");
        current.billListHyperLinkClick(link);
        assertFalse(other.isCancel());
        assertTrue(link.isCancel());
        assertEquals(1, currentView.getShownForms().size());
        assertIssueLogOf501((ListShowParameter) currentView.getShownForms().get(0));

        select(view, 11L);
        // On the history list, the button reads bill 501 from the selected history row 11.
        plugin.itemClick(new ItemClickEvent(view, "viewissuelog"));
        assertIssueLogOf501((ListShowParameter) view.getShownForms().get(0));
    }

    @Test
    void aGuardedButtonIsCancelledWithoutTheRoleOrWhenTheBillIsGone() {
        select(view, 11L);
        BeforeItemClickEvent denied = new BeforeItemClickEvent(view, "issued");
        // Without the issued role the click is cancelled with a permission tip. With the role but
        // no bill 501 it is cancelled with an error. Once the bill exists it passes.
        plugin.beforeItemClick(denied);
        assertTrue(denied.isCancel());

        grant("hcss_incomeproofhandle", "hcss_incomeproof_issued");
        BeforeItemClickEvent gone = new BeforeItemClickEvent(view, "issued");
        plugin.beforeItemClick(gone);
        assertTrue(gone.isCancel());
        assertEquals("[tip: 无该操作的权限。, error: 数据已不存在，请刷新页面。]", view.getNotifications().toString());

        save("hcss_incomeproofhandle", "id", 501L, "number", "IP-1");
        BeforeItemClickEvent allowed = new BeforeItemClickEvent(view, "issued");
        plugin.beforeItemClick(allowed);
        assertFalse(allowed.isCancel());
    }

    @Test
    void billOperationsRunOnTheBillsAndShowPreviewAndDownloads() {
        // A click with no selection only adds the select tip.
        plugin.itemClick(new ItemClickEvent(view, "issued"));
        assertEquals("[tip: 请选择要执行的数据。]", view.getNotifications().toString());

        select(view, 11L);
        // Bill 501 is missing, so the operation's result is shown and no preview opens.
        plugin.itemClick(new ItemClickEvent(view, "issued"));
        assertEquals("result: issued: no hcss_incomeproofhandle 501", view.getNotifications().get(1));
        assertTrue(view.getShownForms().isEmpty());

        save("hcss_incomeproofhandle", "id", 501L, "number", "IP-1");
        // Once the bill exists, issuing succeeds and opens the preview with billid 501.
        plugin.itemClick(new ItemClickEvent(view, "issued"));
        assertEquals("success: 发放成功。", view.getNotifications().get(2));
        assertEquals("hcss_incomeproofpreview", view.getShownForms().get(0).getFormId());
        assertEquals(501L, (Object) view.getShownForms().get(0).getCustomParam("billid"));

        // The download adds two success notices and a single download action for IP-1's PDF.
        plugin.itemClick(new ItemClickEvent(view, "downcustomatt"));
        assertEquals(Collections.nCopies(2, "success: 下载成功。"), view.getNotifications().subList(3, 5));
        assertEquals(Collections.singletonList("download: /download/hcss_incomeproofhandle/IP-1.pdf"),
            view.getActions());
    }

    @Test
    void resignValidatesOpensTheDialogAndOnOkResignsTheRememberedBills() {
        select(view, 11L);
        // Resign checks that every selected bill exists before showing the dialog; here bill 501
        // is missing.
        plugin.itemClick(new ItemClickEvent(view, "resign"));
        assertEquals("[error: some of the selected bills no longer exist]", view.getNotifications().toString());

        save("hcss_incomeproofhandle", "id", 501L, "number", "IP-1");
        plugin.itemClick(new ItemClickEvent(view, "resign"));
        FormShowParameter dialog = view.getShownForms().get(0);
        assertEquals("hcss_dealresign", dialog.getFormId());
        assertEquals("hstc", dialog.getCustomParam("showway"));
        // The selected bill ids are cached as "[501]" so the dialog's close callback can resign
        // them later.
        assertEquals("[501]", view.getPageCache().get("listSelectedData_resign"));

        // Closing with isOk false adds no notice.
        view.closeShownForm(dialog, Collections.singletonMap("isOk", false));
        assertEquals(1, view.getNotifications().size());
        Map<String, Object> ok = new HashMap<>();
        ok.put("isOk", true);
        ok.put("lawentity", Collections.singletonMap("id", 3L));
        // isOk true with a law entity resigns the cached bills. After bill 501 is deleted, the
        // same close reports the operation result for the missing bill.
        view.closeShownForm(dialog, ok);
        assertEquals("success: 重新签章成功。", view.getNotifications().get(1));
        DataStore.delete("hcss_incomeproofhandle", new Object[] {501L});
        view.closeShownForm(dialog, ok);
        assertEquals("result: resign: no hcss_incomeproofhandle 501", view.getNotifications().get(2));
    }

    /**
     * Expects an hcss_issuelog list whose first filter value is bill 501.
     */
    private void assertIssueLogOf501(ListShowParameter parameter) {
        assertEquals("hcss_issuelog", parameter.getBillFormId());
        assertEquals(Collections.singletonList(501L),
            parameter.getListFilterParameter().getQFilters().get(0).getValue());
    }

}
