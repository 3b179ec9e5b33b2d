/*
 * How a handled task ends: processed, or terminated. Callers pass getValue() as the
 * "operationResultType" parameter of TaskHandleService.
 */
package kd.sdk.ssc.hstc.constant;

/**
 * 任务处理结果类型
 */
public enum OperationResultType {

    /**
     * 已处理
     */
    PROCESSED("1"),

    /**
     * 已终止
     */
    TERMINATED("2");

    private final String value;

    OperationResultType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
