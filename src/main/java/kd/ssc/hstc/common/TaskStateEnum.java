/*
 * States of a shared-service task (field "state" of task_task and task_taskhistory).
 */
package kd.ssc.hstc.common;

/**
 * 任务状态
 */
public enum TaskStateEnum {

    TO_BE_AUDIT("3"),
    REUPLOAD_IMAGE("4"),
    PAUSE("5"),
    CANCEL("9");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
