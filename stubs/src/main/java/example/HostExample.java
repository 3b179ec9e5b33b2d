/*
 * The start: a short example that plays the platform's part (no platform class). It seeds a few
 * rows, opens the business-task-entity list and the sync-record list with the project's list
 * plug-ins, fires their events as the platform would, runs one scheduled task, and prints what
 * the host recorded.
 */
package example;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.formplugin.web.schedule.RefreshTaskResttimeScheduleTask;
import kd.ssc.hstc.formplugin.web.tasksync.BizTaskEntityListPlugin;
import kd.ssc.hstc.formplugin.web.tasksync.TaskDatasyncRecordListPlugin;

public final class HostExample {

    private HostExample() {
    }

    public static void main(String[] args) {
        EntityMetadataCache.register(new MainEntityType("hom_task", "t_hom_task"));
        save("task_task", 1L, "resttime", 120);
        save("task_task", 2L, "resttime", 45);
        save("task_taskhistory", 3L, "resttime", 0);
        DynamicObject config = save("hstc_biz_taskentity", 0L, "taskentity", "hom_task");
        config.set("taskhistoryentity", "hom_taskhis");
        SaveServiceHelper.update(config);
        DynamicObject failedRecord = save("hstc_taskdatasyncrecord", 0L, "taskentity", "task_task");
        failedRecord.set("isfullsync", true);
        failedRecord.set("taskstarttime", new Date());
        failedRecord.set("syncstatus", "3");
        failedRecord.set("retrycount", 0);
        SaveServiceHelper.update(failedRecord);

        ListView configList = new ListView(show("hstc_biz_taskentity"));
        BizTaskEntityListPlugin configPlugin = new BizTaskEntityListPlugin();
        configList.addPlugin(configPlugin);
        configPlugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate("syncdata")));
        print("sync records after syncdata", "hstc_taskdatasyncrecord", "id,taskentity,isfullsync,syncstatus,retrycount");
        print("hom_task", "hom_task", "id,resttime");
        print("hom_taskhis", "hom_taskhis", "id,resttime");

        ListView recordList = new ListView(show("hstc_taskdatasyncrecord"));
        TaskDatasyncRecordListPlugin recordPlugin = new TaskDatasyncRecordListPlugin();
        recordList.addPlugin(recordPlugin);
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        selection.add(new ListSelectedRow(failedRecord.get("id")));
        recordList.setSelectedRows(selection);
        recordList.setFocusRowPkId(failedRecord.get("id"));
        recordPlugin.itemClick(new ItemClickEvent(recordList, "retry"));
        System.out.println("retry notifications: " + recordList.getNotifications());
        System.out.println("retry invoked operations: " + recordList.getInvokedOperations());
        print("sync records after retry", "hstc_taskdatasyncrecord", "id,taskentity,syncstatus,retrycount");

        DynamicObject task = BusinessDataServiceHelper.loadSingle(2L, "task_task");
        task.set("resttime", 30);
        SaveServiceHelper.update(task);
        new RefreshTaskResttimeScheduleTask().execute(new RequestContext(), Collections.emptyMap());
        print("hom_task after RefreshTaskResttimeScheduleTask", "hom_task", "id,resttime");
    }

    private static DynamicObject save(String entity, long id, String property, Object value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        row.set(property, value);
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    private static FormShowParameter show(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    private static void print(String title, String entity, String fields) {
        System.out.println(title + ": " + QueryServiceHelper.query(entity, fields, null));
    }
}
