/*
 * Stand-in for the platform's application-parameter message tip, sent as JSON.
 */
package kd.bos.form.plugin.param.dto;

public class AppParamMsgTip {

    public enum MessageType {
        Error
    }

    private final MessageType messageType;

    private final String message;

    private final String itemKey;

    private final String fieldKey;

    public AppParamMsgTip(MessageType messageType, String message, String itemKey, String fieldKey) {
        this.messageType = messageType;
        this.message = message;
        this.itemKey = itemKey;
        this.fieldKey = fieldKey;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
