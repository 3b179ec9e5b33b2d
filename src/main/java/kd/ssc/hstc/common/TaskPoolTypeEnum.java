/*
 * Task pools of a shared-service task (task_task.pooltype): "0" waiting for assignment, "1" being
 * processed, "2" completed; the code names the completed one.
 */
package kd.ssc.hstc.common;

/**
 * 任务池类型
 */
public enum TaskPoolTypeEnum {

    /**
     * 已完成
     */
    COMPLETE("2");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
