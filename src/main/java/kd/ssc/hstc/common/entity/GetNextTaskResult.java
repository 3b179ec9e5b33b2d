/*
 * Result of looking for the next task to handle: the task found, or the message to show and
 * whether the page should close.
 */
package kd.ssc.hstc.common.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 获取下一条任务结果
 */
public class GetNextTaskResult {

    private final boolean success;

    private final String msg;

    private final boolean closeChildView;

    /**
     * Despite its name, this holds the whole task object; it is null whenever the result is a
     * failure.
     */
    private final DynamicObject resTaskId;

    private GetNextTaskResult(boolean success, String msg, boolean closeChildView, DynamicObject resTaskId) {
        this.success = success;
        this.msg = msg;
        this.closeChildView = closeChildView;
        this.resTaskId = resTaskId;
    }

    /**
     * Success carries no message and never closes the child view.
     */
    public static GetNextTaskResult ok(DynamicObject task) {
        return new GetNextTaskResult(true, null, false, task);
    }

    public static GetNextTaskResult fail(String msg, boolean closeChildView) {
        return new GetNextTaskResult(false, msg, closeChildView, null);
    }

    /**
     * The one-argument failure closes the child view by default.
     */
    public static GetNextTaskResult fail(String msg) {
        return fail(msg, true);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isCloseChildView() {
        return closeChildView;
    }

    public DynamicObject getResTaskId() {
        return resTaskId;
    }

    @Override
    public String toString() {
        // Prints only the task's id, or null when there is no task, rather than the whole object.
        return "GetNextTaskResult{success=" + success + ", msg=" + msg + ", closeChildView=" + closeChildView
                + ", resTaskId=" + (resTaskId == null ? null : resTaskId.get("id")) + "}";
    }
}
