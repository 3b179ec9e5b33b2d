/*
 * How an HR application's reply to an operation is to be shown ("showtype"): a form, a confirm, or
 * a notification of the reply's message. showMsg shows a message in its notification type's way;
 * other or missing types show nothing.
 */
package kd.ssc.hstc.common;

import kd.bos.form.IFormView;

/**
 * 调用操作后的展示方式
 */
public enum CallOpShowTypeEnum {

    /**
     * 打开表单
     */
    SHOW_FORM("showform"),

    /**
     * 确认框
     */
    SHOW_CONFIRM_FORM("showconfirmform"),

    /**
     * 成功提示
     */
    SHOW_SUCCESSNOTIFICATION("showsuccessnotification"),

    /**
     * 错误提示
     */
    SHOW_ERRORNOTIFICATION("showerrornotification"),

    /**
     * 普通提示
     */
    SHOW_TIPNOTIFICATION("showtipnotification");

    private final String value;

    CallOpShowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按展示方式提示消息
     */
    public static void showMsg(IFormView view, String showType, String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (SHOW_SUCCESSNOTIFICATION.value.equals(showType)) {
            view.showSuccessNotification(msg);
        } else if (SHOW_ERRORNOTIFICATION.value.equals(showType)) {
            view.showErrorNotification(msg);
        } else if (SHOW_TIPNOTIFICATION.value.equals(showType)) {
            view.showTipNotification(msg);
        }
    }
}
