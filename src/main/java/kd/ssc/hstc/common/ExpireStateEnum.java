/*
 * Expiry states of a shared-service task (task_task.expirestate).
 */
package kd.ssc.hstc.common;

/**
 * 任务逾期状态
 */
public enum ExpireStateEnum {

    /**
     * 已逾期
     */
    OVERDUE("2");

    private final String value;

    ExpireStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
