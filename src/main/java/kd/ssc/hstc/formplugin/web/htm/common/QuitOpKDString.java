/*
 * Static accessors for the localized validation messages of quit operations. Each loads its
 * resource by key from the ssc-hstc-formplugin project, with the Chinese text as the default.
 */
package kd.ssc.hstc.formplugin.web.htm.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 储存离职业务操作的校验使用的多语言字符串
 */
public class QuitOpKDString {
    private QuitOpKDString() {
        // Throwing here blocks instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 只有“待处理”状态的任务可以操作提交。
     */
    public static String process() {
        return ResManager.loadKDString("只有“待处理”状态的任务可以操作提交。", "QuitOpKDString_0", "ssc-hstc-formplugin", new Object[0]);
    }

    /**
     * 只有待处理状态的任务才可以开具离职证明。
     */
    public static String processForCertify() {
        return ResManager.loadKDString("只有待处理状态的任务才可以开具离职证明。", "QuitOpKDString_1", "ssc-hstc-formplugin", new Object[0]);
    }

    /**
     * 已终止的任务不允许开具离职证明。
     */
    public static String terminatedForCertify() {
        return ResManager.loadKDString("已终止的任务不允许开具离职证明。", "QuitOpKDString_2", "ssc-hstc-formplugin", new Object[0]);
    }
}
