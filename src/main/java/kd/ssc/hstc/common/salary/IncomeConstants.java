/*
 * The income-proof bill operations the task lists run on the bills, and the success message of each
 * operation.
 */
package kd.ssc.hstc.common.salary;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 收入证明常量
 */
public final class IncomeConstants {

    /**
     * 在单据上执行的操作：发放、下载附件
     */
    public static final Collection<String> ACTIONID_OPS = Arrays.asList("issued", "downcustomatt");

    /**
     * Maps an operation key to its localised success text; resign has a message here even though
     * it is not in ACTIONID_OPS.
     */
    private static final Map<String, String> SUCCESS_MESSAGES = new HashMap<>();

    static {
        SUCCESS_MESSAGES.put("issued", ResManager.loadKDString("发放成功。", "IncomeConstants_0", "ssc-hstc-common"));
        SUCCESS_MESSAGES.put("downcustomatt",
            ResManager.loadKDString("下载成功。", "IncomeConstants_1", "ssc-hstc-common"));
        SUCCESS_MESSAGES.put("resign", ResManager.loadKDString("重新签章成功。", "IncomeConstants_2", "ssc-hstc-common"));
    }

    private IncomeConstants() {
    }

    /**
     * 提示操作成功
     */
    public static void showMessage(IFormView view, String opKey) {
        // Any operation key not in the map shows no notification at all.
        String message = SUCCESS_MESSAGES.get(opKey);
        if (message != null) {
            view.showSuccessNotification(message);
        }
    }
}
