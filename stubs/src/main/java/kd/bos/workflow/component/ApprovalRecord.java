/*
 * Stand-in for the platform's approval-record control: keeps the parameters, record groups and record items a
 * plug-in set on it, for the host to show.
 */
package kd.bos.workflow.component;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class ApprovalRecord extends Control {

    private Map<String, Object> parameters;

    private List<IApprovalRecordGroup> arData;

    private List<Map<String, Object>> data;

    public ApprovalRecord(String key) {
        super(key);
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setArData(List<IApprovalRecordGroup> arData) {
        this.arData = arData;
    }

    public List<IApprovalRecordGroup> getArData() {
        return arData;
    }
}
