/*
 * Stand-in for the platform workflow's approval record item: one approval on a node of a bill's
 * process (node id, node name, who approved), and as a record item of an approval-record group:
 * avatar, result, state and attachments (an empty list until set); decision, message, open id and
 * time are accepted for display.
 */
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordItem implements IApprovalRecordItem {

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

    private String avatar;

    private String result;

    private String state;

    private List<ApprovalAttachmentInfo> attachments = new ArrayList<>();

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDecisionType(String decisionType) {
    }

    public void setMessage(String message) {
    }

    public void setOpenId(String openId) {
    }

    public void setTime(String time) {
    }

    @Override
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public List<ApprovalAttachmentInfo> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<ApprovalAttachmentInfo> attachments) {
        this.attachments = attachments;
    }
}
