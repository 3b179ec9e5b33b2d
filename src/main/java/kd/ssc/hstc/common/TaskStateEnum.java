/*
 * States of a shared-service task (task_task.state, task_taskhistory.state).
 */
package kd.ssc.hstc.common;

/**
 * 任务状态
 */
public enum TaskStateEnum {

    /**
     * 待审核
     */
    TO_BE_AUDIT("3");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
