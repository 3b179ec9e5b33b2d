/*
 * Status codes of a task data-sync record (hstc_taskdatasyncrecord.syncstatus).
 */
package kd.ssc.hstc.common.taskdatasync.enums;

/**
 * 任务数据同步记录状态
 */
public enum TaskRecordSyncStatusEnum {

    /**
     * 同步中
     */
    SYNCING("1"),

    /**
     * 同步完成
     */
    FINISH("2"),

    /**
     * 同步失败
     */
    FAIL("3");

    private final String value;

    TaskRecordSyncStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 是否同步完成
     *
     * @param syncStatus 同步状态
     * @return 是否同步完成
     */
    public static boolean isFinish(String syncStatus) {
        return FINISH.value.equals(syncStatus);
    }
}
