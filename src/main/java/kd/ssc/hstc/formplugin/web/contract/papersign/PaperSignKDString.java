/*
 * Supplies the user-facing messages for paper signing. Each message is loaded through
 * ResManager.loadKDString with its own resource key in the ssc-hstc-formplugin project, with the
 * Chinese text as the default value. The strings are fetched on every call rather than cached.
 */
package kd.ssc.hstc.formplugin.web.contract.papersign;

import kd.bos.dataentity.resource.ResManager;

public class PaperSignKDString {

    /**
     * All members are static. The constructor throws, so even a reflective call cannot create an
     * instance.
     */
    private PaperSignKDString() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Message refusing to start signing unless the task is pending. The resource keys are not in
     * method order; for example, taskHisNotfound uses _8. A new message needs a suffix that is not
     * already used here.
     */
    public static String process() {
        return ResManager.loadKDString("只有“待处理”状态的任务才可以操作发起签署。", "PaperSignKDString_0", "ssc-hstc-formplugin", new Object[0]);
    }

    public static String taskHisNotfound() {
        return ResManager.loadKDString("未找到该任务。", "PaperSignKDString_8", "ssc-hstc-formplugin", new Object[0]);
    }

    public static String processForStop() {
        return ResManager.loadKDString("只有“待处理”状态的任务才可以操作终止签署。", "PaperSignKDString_1", "ssc-hstc-formplugin", new Object[0]);
    }

    /**
     * Message that only one signing can be terminated at a time and asks the user to select a
     * single record.
     */
    public static String oneSize() {
        return ResManager.loadKDString("一次只能终止一条签署，请选择一条需要终止签署的单据。", "PaperSignKDString_2", "ssc-hstc-formplugin", new Object[0]);
    }

    public static String processOfCheck() {
        return ResManager.loadKDString("只有“待处理”状态的任务才可以操作完成签署。", "PaperSignKDString_3", "ssc-hstc-formplugin", new Object[0]);
    }

    public static String activityOfProcess() {
        return ResManager.loadKDString("只有“待处理”状态的任务才可以操作确认归档。", "PaperSignKDString_4", "ssc-hstc-formplugin", new Object[0]);
    }

    public static String stopSignSuccess() {
        return ResManager.loadKDString("终止签署成功。", "PaperSignKDString_5", "ssc-hstc-formplugin", new Object[0]);
    }

    /**
     * Message asking the user to select data before running an operation.
     */
    public static String emptyData() {
        return ResManager.loadKDString("请选择要执行的数据。", "PaperSignKDString_6", "ssc-hstc-formplugin", new Object[0]);
    }

}
