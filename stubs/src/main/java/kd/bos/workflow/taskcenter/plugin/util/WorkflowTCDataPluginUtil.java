/*
 * Stand-in for the platform's workflow task-centre helper: the show parameter of an assignment's
 * circulation log, a modal form carrying the assignment id.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class WorkflowTCDataPluginUtil {

    private WorkflowTCDataPluginUtil() {
    }

    public static FormShowParameter getCirculateLogParameter(Long assignId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("taskid", assignId);
        return parameter;
    }
}
