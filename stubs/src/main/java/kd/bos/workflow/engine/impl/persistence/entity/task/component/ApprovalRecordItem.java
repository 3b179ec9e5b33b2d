/*
 * Stand-in for the platform workflow's approval record item: one approval on a node of a bill's
 * process (node id, node name, who approved).
 */
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

public class ApprovalRecordItem {

    private String activityId;

    private String activityName;

    private String assignee;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }
}
