/*
 * Shows the reasons TaskHandleService.validateBeforeHandling gave, per task, as one error
 * notification on the view.
 */
package kd.ssc.hstc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 错误信息展示工具
 */
public final class ShowErrorMsgUtils {

    private ShowErrorMsgUtils() {
    }

    /**
     * 展示处理前校验的错误信息：单个任务只列原因，多个任务每行以任务id开头
     */
    public static void showValidateBeforeHandlingMsg(IFormView view, List<Long> taskIds,
            Map<Long, List<String>> errorTipsMap) {
        List<String> lines = new ArrayList<>();
        for (Long taskId : taskIds) {
            List<String> tips = errorTipsMap.get(taskId);
            // A task missing from the map passed validation and adds no line. Lines follow the
            // order of taskIds, not the order of the map.
            if (tips == null) {
                continue;
            }
            for (String tip : tips) {
                // The single-task case depends on the size of taskIds, not on how many tasks
                // failed. With ids [4, 9] where only 9 failed, the line still starts with task 9's
                // id.
                lines.add(taskIds.size() == 1 ? tip
                    : String.format(ResManager.loadKDString("任务%s：%s", "ShowErrorMsgUtils_0", "ssc-hstc-business"),
                        taskId, tip));
            }
        }
        view.showErrorNotification(String.join("\n", lines));
    }
}
