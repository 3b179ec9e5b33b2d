/*
 * Drives three task-sync form plugins by hosting each in a FormView or ListView, firing the event
 * the platform would raise, and checking the view state, notifications and stored rows.
 * BizTaskEntityEditPlugin fills the table name from a picked entity and hides its pickers in edit
 * status. BizTaskEntityListPlugin runs a full sync on the syncdata operation.
 * TaskDatasyncRecordListPlugin retries the focused sync record when its retry item is clicked. The
 * record and retry helpers build fixture sync records and a list view with the given selection;
 * setUp clears stored rows before each test.
 */
package kd.ssc.hstc.formplugin.web.tasksync;

import static kd.ssc.hstc.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.TestRows;

class TaskSyncPluginTest {

    @BeforeEach
    void setUp() {
        TestRows.reset();
    }

    @Test
    void editStatusHidesThePickersAndAPickedEntityFillsItsTableName() {
        // Registering task_task with table t_tk_task is what lets the picked entity resolve to a
        // table name below.
        EntityMetadataCache.register(new MainEntityType("task_task", "t_tk_task"));
        FormShowParameter parameter = new FormShowParameter();
        FormView view = new FormView(parameter);
        BizTaskEntityEditPlugin plugin = new BizTaskEntityEditPlugin();
        view.addPlugin(plugin);

        plugin.afterBindData(new EventObject(view));
        // In the default status afterBindData sets no visibility at all.
        assertTrue(view.getVisible().isEmpty());
        // Picking the bos_entityobject row numbered task_task writes its table into tasktable, and
        // tasktable is the only key reported as updated.
        view.getModel().setValue("taskentitychoose", save("bos_entityobject", "number", "task_task"));
        assertEquals("t_tk_task", view.getModel().getValue("tasktable"));
        assertEquals(Collections.singletonList("tasktable"), view.getUpdatedKeys());
        // Clearing the picker must clear tasktable too, not leave the old name behind.
        view.getModel().setValue("taskentitychoose", null);
        assertNull(view.getModel().getValue("tasktable"));

        // The same parameter is switched to EDIT and the plugin is bound again, which must hide
        // all three pickers.
        parameter.setStatus(OperationStatus.EDIT);
        plugin.afterBindData(new EventObject(view));
        assertEquals("{bizappchoose=false, taskentitychoose=false, taskhistoryentitychoose=false}",
                view.getVisible().toString());
    }

    @Test
    void syncdataOperationRunsAFullSyncOfTasksAndHistory() {
        save("task_task", "id", 1L, "resttime", 5);
        save("task_taskhistory", "id", 2L, "resttime", 6);
        save("hstc_biz_taskentity", "taskentity", "hom_task", "taskhistoryentity", "hom_taskhis");
        ListView view = new ListView(new FormShowParameter());
        BizTaskEntityListPlugin plugin = new BizTaskEntityListPlugin();
        view.addPlugin(plugin);

        // Any operation other than syncdata, here save, is ignored and stores no record.
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate("save")));
        assertTrue(QueryServiceHelper.query("hstc_taskdatasyncrecord", "id", null).isEmpty());

        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("syncdata"));
        // syncdata is not cancelled and performs the whole full sync inside beforeDoOperation,
        // writing one record per source entity.
        plugin.beforeDoOperation(args);
        assertFalse(args.isCancel());
        assertEquals("[hstc_taskdatasyncrecord{taskentity=task_task, isfullsync=true, syncstatus=2}, "
                + "hstc_taskdatasyncrecord{taskentity=task_taskhistory, isfullsync=true, syncstatus=2}]",
                QueryServiceHelper.query("hstc_taskdatasyncrecord", "taskentity,isfullsync,syncstatus", null).toString());
        assertEquals("[hom_task{id=1, resttime=5}]", QueryServiceHelper.query("hom_task", "id,resttime", null).toString());
        assertEquals("[hom_taskhis{id=2, resttime=6}]",
                QueryServiceHelper.query("hom_taskhis", "id,resttime", null).toString());
    }

    @Test
    void retryResyncsTheFocusedRecordAndCountsOnlyASuccess() {
        save("task_task", "id", 1L, "resttime", 5);
        save("task_task", "id", 2L, "resttime", 7);
        save("hstc_biz_taskentity", "taskentity", "hom_task");
        // A failed batch record (status "3", two earlier retries) for id 2, plus a full-sync
        // record for task_other, which has no business mapping.
        Object batch = record("task_task", false, "[2]", "3", 2).get("id");
        Object broken = record("task_other", true, null, "3", 2).get("id");

        // Retrying the batch copies only id 2, sets status "2", raises retrycount from 2 to 3, and
        // notifies success before refreshing the list.
        ListView view = retry(batch);
        assertEquals(Collections.singletonList("success: 同步成功"), view.getNotifications());
        assertEquals(Collections.singletonList("refresh"), view.getInvokedOperations());
        assertEquals("[hom_task{id=2, resttime=7}]", QueryServiceHelper.query("hom_task", "id,resttime", null).toString());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(batch, "hstc_taskdatasyncrecord");
        assertEquals("2", saved.getString("syncstatus"));
        assertEquals(3, saved.getInt("retrycount"));

        // The failing retry shows a tip and still refreshes, but keeps status "3" and retrycount
        // 2, so only successful retries are counted.
        view = retry(broken);
        assertEquals(Collections.singletonList("tip: 数据同步失败，请稍后重试。"), view.getNotifications());
        assertEquals(Collections.singletonList("refresh"), view.getInvokedOperations());
        saved = BusinessDataServiceHelper.loadSingle(broken, "hstc_taskdatasyncrecord");
        assertEquals("3", saved.getString("syncstatus"));
        assertEquals(2, saved.getInt("retrycount"));
    }

    @Test
    void retryStopsWithItsMessageOnABadSelectionOrRecord() {
        // A record already in status "2", used to check that a finished record is not synced
        // again.
        Object finished = record("task_task", true, null, "2", 0).get("id");

        assertEquals(Collections.singletonList("success: 同步完成。"), retry(finished).getNotifications());
        // Id 404 has no record, so an error is shown and no refresh is invoked.
        ListView missing = retry(404L);
        assertEquals(Collections.singletonList("error: 数据不存在。"), missing.getNotifications());
        assertTrue(missing.getInvokedOperations().isEmpty());
        // Two selected rows give the single-row tip even though the focused row exists.
        assertEquals(Collections.singletonList("tip: 仅支持操作单条数据。"), retry(finished, 404L).getNotifications());
        // With no selection nothing is shown at all.
        assertTrue(retry().getNotifications().isEmpty());
    }

    /**
     * Builds a sync record with batchnumber 1, a null datachangetype and the current start time;
     * status "2" and "3" are the values these tests treat as success and failure.
     */
    private static DynamicObject record(String taskEntity, boolean fullSync, String idList, String status,
            int retryCount) {
        return save("hstc_taskdatasyncrecord", "batchnumber", 1L, "taskentity", taskEntity, "isfullsync", fullSync,
                "datachangetype", null, "idlist", idList, "taskstarttime", new Date(), "syncstatus", status,
                "retrycount", retryCount);
    }

    /**
     * The first pk becomes the focused row, or null when none is given, so retry(finished, 404L)
     * focuses the finished record while selecting two rows.
     */
    private static ListView retry(Object... selectedPks) {
        ListView view = new ListView(new FormShowParameter());
        TaskDatasyncRecordListPlugin plugin = new TaskDatasyncRecordListPlugin();
        view.addPlugin(plugin);
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        Arrays.stream(selectedPks).forEach(pk -> selection.add(new ListSelectedRow(pk)));
        view.setSelectedRows(selection);
        view.setFocusRowPkId(selectedPks.length == 0 ? null : selectedPks[0]);
        plugin.itemClick(new ItemClickEvent(view, "retry"));
        return view;
    }
}
