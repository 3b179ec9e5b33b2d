/*
 * Date helpers of the task centre, in the JVM's default time zone.
 */
package kd.ssc.hstc.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 今日零点
     */
    public static Date getTodayTruncate() {
        return truncateDate(new Date());
    }

    public static Date addDay(Date date, int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, days);
    }

    /**
     * 当日零点
     */
    public static Date truncateDate(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * begin <= value < end
     */
    public static boolean compareToGeLt(Date value, Date begin, Date end) {
        return value.compareTo(begin) >= 0 && value.compareTo(end) < 0;
    }

    /**
     * begin < value <= end
     */
    public static boolean compareToGtLe(Date value, Date begin, Date end) {
        return value.compareTo(begin) > 0 && value.compareTo(end) <= 0;
    }

    /**
     * 星期几：1 星期日 ... 7 星期六
     */
    public static int getWeekDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * end - begin, in milliseconds
     */
    public static long diffTime(Date begin, Date end) {
        return end.getTime() - begin.getTime();
    }

    /**
     * The part of [begin, end] passed by now, in milliseconds: negative before begin.
     */
    public static long diffTime(Date begin, Date end, Date now) {
        return Math.min(end.getTime(), now.getTime()) - begin.getTime();
    }

    /**
     * begin <= time <= end; false when either bound is missing
     */
    public static boolean belongTime(Date begin, Date end, Date time) {
        return begin != null && end != null && time.compareTo(begin) >= 0 && time.compareTo(end) <= 0;
    }

    /**
     * Seconds of a day as HH:mm, e.g. 52500 gives 14:35.
     */
    public static String getTimeShow(int seconds) {
        return String.format("%02d:%02d", seconds / 3600, seconds / 60 % 60);
    }
}
