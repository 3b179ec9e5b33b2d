/*
 * Messages of the salary task lists, by key ("select": nothing selected).
 */
package kd.ssc.hstc.common.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 薪酬任务常量
 */
public final class SalaryConstants {

    private SalaryConstants() {
    }

    /**
     * 按消息标识提示
     */
    public static void showMessage(IFormView view, String key) {
        if ("select".equals(key)) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SalaryConstants_0",
                "ssc-hstc-common"));
        }
    }
}
