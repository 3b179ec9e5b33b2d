/*
 * Stand-in for the platform's approval-record group: a group of record items.
 */
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {

    void setGroup(String group);

    void setGroupDecisionType(String groupDecisionType);

    void setChildren(List<IApprovalRecordItem> children);

    List<IApprovalRecordItem> getChildren();
}
