/*
 * Static conversions of loosely typed values (custom params, service results, cache strings) to the
 * types the plug-ins need: null and blank give 0, false or null; numbers and texts are converted.
 */
package kd.ssc.hstc.util;

/**
 * 对象值转换工具
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * null、空字符串、空集合、空Map、空数组为空
     */
    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static String getStringValOfObject(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static long getLongValOfObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        return isEmpty(obj) || obj.toString().trim().isEmpty() ? 0L : Long.parseLong(obj.toString().trim());
    }

    public static int getIntValOfObject(Object obj) {
        return (int) getLongValOfObject(obj);
    }

    public static boolean getBooleanValOfObject(Object obj) {
        return obj instanceof Boolean ? (Boolean) obj : obj != null && Boolean.parseBoolean(obj.toString().trim());
    }
}
