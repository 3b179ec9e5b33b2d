/*
 * Stand-in for the platform's approval-record group implementation.
 */
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordGroup implements IApprovalRecordGroup {

    private String group;

    private String groupDecisionType;

    private List<IApprovalRecordItem> children = new ArrayList<>();

    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public void setGroupDecisionType(String groupDecisionType) {
        this.groupDecisionType = groupDecisionType;
    }

    @Override
    public void setChildren(List<IApprovalRecordItem> children) {
        this.children = children;
    }

    @Override
    public List<IApprovalRecordItem> getChildren() {
        return children;
    }
}
