/*
 * Stand-in for the platform workflow's task (an assignment): its control settings as JSON text.
 */
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private final String control;

    public TaskInfo(String control) {
        this.control = control;
    }

    public String getControl() {
        return control;
    }
}
