/*
 * Stand-in for the platform's approval-record group implementation: its record items; the group's
 * name and decision type are accepted for display.
 */
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class ApprovalRecordGroup implements IApprovalRecordGroup {

    private List<IApprovalRecordItem> children = new ArrayList<>();

    @Override
    public void setGroup(String group) {
    }

    @Override
    public void setGroupDecisionType(String groupDecisionType) {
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
