/*
 * Where an approval was made: on the approval page (form).
 */
package kd.ssc.hstc.common.enums;

/**
 * 审批来源
 */
public enum ApproveOriginEnum {

    /**
     * 审批页面
     */
    FORM("form");

    private final String value;

    ApproveOriginEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
