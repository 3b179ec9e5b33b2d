/*
 * Stand-in for the platform's approval-record item implementation: who, when, what and the
 * attachments (an empty list until set).
 */
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordItem implements IApprovalRecordItem {

    private String assignee;

    private String avatar;

    private String decisionType;

    private String message;

    private String openId;

    private String time;

    private String result;

    private String state;

    private List<ApprovalAttachmentInfo> attachments = new ArrayList<>();

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDecisionType(String decisionType) {
        this.decisionType = decisionType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
