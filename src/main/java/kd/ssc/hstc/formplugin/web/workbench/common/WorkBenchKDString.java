/*
 * Texts of the distribution board: weekday names, chart series names and duty time.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

import kd.bos.dataentity.resource.ResManager;

public final class WorkBenchKDString {

    /**
     * Resource project under which every key below is loaded. Each key must stay unique within it,
     * so a new text takes the next free WorkBenchKDString number.
     */
    private static final String PROJECT = "ssc-hstc-formplugin";

    private WorkBenchKDString() {
    }

    /**
     * WeekDay1 to WeekDay7 run from Monday to Sunday, with keys _0 to _6. DateUtils.getWeekDay
     * counts from Sunday as 1, so a Monday gives 2 there and maps to WeekDay1 here.
     */
    public static String WeekDay1() {
        return ResManager.loadKDString("周一", "WorkBenchKDString_0", PROJECT);
    }

    public static String WeekDay2() {
        return ResManager.loadKDString("周二", "WorkBenchKDString_1", PROJECT);
    }

    public static String WeekDay3() {
        return ResManager.loadKDString("周三", "WorkBenchKDString_2", PROJECT);
    }

    public static String WeekDay4() {
        return ResManager.loadKDString("周四", "WorkBenchKDString_3", PROJECT);
    }

    public static String WeekDay5() {
        return ResManager.loadKDString("周五", "WorkBenchKDString_4", PROJECT);
    }

    public static String WeekDay6() {
        return ResManager.loadKDString("周六", "WorkBenchKDString_5", PROJECT);
    }

    public static String WeekDay7() {
        return ResManager.loadKDString("周日", "WorkBenchKDString_6", PROJECT);
    }

    /**
     * The four chart series names use keys _7 to _10, after the weekdays.
     */
    public static String billName() {
        return ResManager.loadKDString("任务量", "WorkBenchKDString_7", PROJECT);
    }

    public static String addName() {
        return ResManager.loadKDString("新增", "WorkBenchKDString_8", PROJECT);
    }

    public static String remainName() {
        return ResManager.loadKDString("遗留", "WorkBenchKDString_9", PROJECT);
    }

    public static String doneName() {
        return ResManager.loadKDString("完成", "WorkBenchKDString_10", PROJECT);
    }

    /**
     * The localized pattern has two %s slots, filled in order with hour then minute, without
     * padding. Hour 2 and minute 5 fill in as 2 and 5, and a translated pattern must keep both
     * slots in that order.
     */
    public static String timeStr(int hour, int minute) {
        return String.format(ResManager.loadKDString("%s小时%s分", "WorkBenchKDString_11", PROJECT), hour, minute);
    }
}
