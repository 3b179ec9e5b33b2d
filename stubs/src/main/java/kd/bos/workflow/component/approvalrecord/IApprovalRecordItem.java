/*
 * Stand-in for the platform's approval-record item, as far as a reader of its attachments and state
 * goes.
 */
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordItem {

    List<ApprovalAttachmentInfo> getAttachments();

    String getState();

    void setState(String state);

    String getResult();
}
