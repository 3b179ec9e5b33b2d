/*
 * Stand-in for the platform's workflow service, answered from rows seeded into the host's store:
 * wf_task (id = assignment id, control JSON), wf_rejectnode (assignid, decisionvalue, itemid, name)
 * and wf_approvalrecord (businesskey = bill id, activityid, activityname, assignee, time).
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.workflow.engine.dynprocess.freeflow.WFRejectNodesModel;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.task.TaskInfo;

public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static List<WFRejectNodesModel> getRejectNodes(Long assignId, String decisionValue) {
        List<WFRejectNodesModel> nodes = new ArrayList<>();
        QFilter[] filters = {new QFilter("assignid", "=", assignId), new QFilter("decisionvalue", "=", decisionValue)};
        for (DynamicObject row : DataStore.find("wf_rejectnode", filters, null, -1)) {
            nodes.add(new WFRejectNodesModel(row.getString("itemid"), row.getString("name")));
        }
        return nodes;
    }

    public static TaskInfo findTaskById(Long assignId) {
        DynamicObject row = DataStore.get("wf_task", assignId);
        return row == null ? null : new TaskInfo(row.getString("control"));
    }

    /**
     * The approval records of a bill's process, oldest first.
     */
    public static List<ApprovalRecordItem> getApprovalRecordItems(String businessKey) {
        List<ApprovalRecordItem> items = new ArrayList<>();
        for (DynamicObject row : DataStore.find("wf_approvalrecord", new QFilter("businesskey", "=", businessKey).toArray(), "time", -1)) {
            ApprovalRecordItem item = new ApprovalRecordItem();
            item.setActivityId(row.getString("activityid"));
            item.setActivityName(row.getString("activityname"));
            item.setAssignee(row.getString("assignee"));
            items.add(item);
        }
        return items;
    }
}
