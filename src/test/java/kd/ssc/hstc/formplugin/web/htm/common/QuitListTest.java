/*
 * Checks the quit and info-approval list plugins on views from TestLists.open. It asserts the
 * order-by QuitCommonListPlugin sets for each form id, which columns the three plugins pin, and
 * that QuitService reads live tasks and task histories by an id set.
 */
package kd.ssc.hstc.formplugin.web.htm.common;

import static kd.ssc.hstc.TestLists.open;
import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.ssc.hstc.TestRows;
import kd.ssc.hstc.formplugin.web.infoAppravol.InfoApprovalBeingListPlugin;
import kd.ssc.hstc.formplugin.web.infoAppravol.InfoApprovalFinishListPlugin;

class QuitListTest {

    @Test
    void quitListsSortByTheirBillForm() {
        // The four quit forms all sort by priority and receive time first, then by their own
        // bill's contract end date and last work date. hstc_other_ql instead sorts priority
        // descending, with no bill fields.
        String common = "tasklevelid.priority asc,receivetime asc,";
        String[][] orders = {
            {"hstc_quitinterview_qhl", common + "htm_interviewhandle.quitapply.contractenddate asc,"
                + "htm_interviewhandle.quitapply.lastworkdate asc"},
            {"hstc_quitcoop_ql", common + "htm_coophandle.quitapply.contractenddate asc,"
                + "htm_coophandle.quitapply.lastworkdate asc"},
            {"hstc_quitapplyhelp_ql", common + "htm_quitapply.contractenddate asc,htm_quitapply.lastworkdate asc"},
            {"hstc_quitapplyemp_qhl", common + "htm_quitapplyemp.bcontractenddate asc,htm_quitapplyemp.lastworkdate asc"},
            {"hstc_other_ql", "tasklevelid.priority desc,receivetime asc"}};
        for (String[] order : orders) {
            // A new plugin for each form keeps one form's order from carrying into the next.
            QuitCommonListPlugin plugin = new QuitCommonListPlugin();
            SetFilterEvent event = new SetFilterEvent(open(plugin, order[0]));
            plugin.setFilter(event);
            assertEquals(order[1], event.getOrderBy());
        }
    }

    @Test
    void quitAndInfoApprovalListsPinThePhotoAndNameColumns() {
        // Each plugin gets the same five columns, and pinned collects the fixed columns across all
        // three plugins in order.
        AbstractListPlugin[] plugins = {new QuitCommonListPlugin(), new InfoApprovalBeingListPlugin(),
            new InfoApprovalFinishListPlugin()};
        List<String> pinned = new ArrayList<>();
        for (AbstractListPlugin plugin : plugins) {
            List<IListColumn> columns = new ArrayList<>();
            for (String key : new String[] {"htm_quitapplyemp.person.headsculpture", "htm_coophandle.person.name",
                "hspm_infoapproval.person.name", "hspm_infoapproval.person.headsculpture", "htm_quitapply.billno"}) {
                columns.add(new ListColumn(key));
            }
            BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(open(plugin, null), columns);
            plugin.beforeCreateListColumns(args);
            for (IListColumn column : columns) {
                if (((ListColumn) column).isFixed()) {
                    pinned.add(column.getListFieldKey());
                }
            }
        }
        // Six pins in total: the infoapproval name and photo pair appears twice, and
        // htm_quitapply.billno is never pinned.
        assertEquals(Arrays.asList("htm_quitapplyemp.person.headsculpture", "htm_coophandle.person.name",
            "hspm_infoapproval.person.name", "hspm_infoapproval.person.headsculpture",
            "hspm_infoapproval.person.name", "hspm_infoapproval.person.headsculpture"), pinned);
    }

    @Test
    void quitServiceLoadsTasksAndHistoriesByIds() {
        TestRows.reset();
        save("task_task", "id", 1L, "state", "3");
        save("task_task", "id", 2L, "state", "3");
        save("task_taskhistory", "id", 3L, "state", "7");
        // Id 3 exists only as a history row. So getTask over {1, 2, 3} returns the two live tasks,
        // and getTaskHistory over {1, 3} returns only history 3.
        QuitService service = QuitService.getInstance();
        assertEquals(2, service.getTask(new HashSet<>(Arrays.asList(1L, 2L, 3L))).size());
        assertEquals("7", service.getTaskHistory(new HashSet<>(Arrays.asList(1L, 3L))).get(0).getString("state"));
    }
}
