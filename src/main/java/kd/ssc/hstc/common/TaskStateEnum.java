/*
 * States of a shared-service task (task_task.state, task_taskhistory.state).
 */
package kd.ssc.hstc.common;

/**
 * 任务状态
 */
public enum TaskStateEnum {

    /**
     * 待分配
     */
    TO_BE_DIS("1"),

    /**
     * 分配异常
     */
    DIS_EXCEPTION("2"),

    /**
     * 待审核
     */
    TO_BE_AUDIT("3"),

    /**
     * 审核通过
     */
    AUDIT_PASSED("4"),

    /**
     * 审核不通过
     */
    AUDIT_NOTPASSED("5"),

    /**
     * 暂挂
     */
    PAUSE("6"),

    /**
     * 已处理
     */
    PROCESSED("7"),

    /**
     * 已终止
     */
    TERMINATED("8"),

    /**
     * 重新上传影像
     */
    REUPLOAD_IMAGE("9"),

    /**
     * 暂挂（核查中）
     */
    PAUSE_CHECKING("10"),

    /**
     * 暂挂（整改中）
     */
    PAUSE_RECTIFYING("11"),

    /**
     * 暂挂（复核中）
     */
    PAUSE_REVIEW("12"),

    /**
     * 已取消
     */
    CANCEL("13");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
