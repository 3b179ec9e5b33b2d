/*
 * How the approval page shows a message the task service answered with: a tip for a warning or an
 * error, a message box for a pop-up.
 */
package kd.ssc.hstc.formplugin.web.detail.enums;

/**
 * 消息类型
 */
public enum MsgTypeEnum {

    WARN("warn"),

    ERROR("error"),

    POP("pop");

    private final String value;

    MsgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
