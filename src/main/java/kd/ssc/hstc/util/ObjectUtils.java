/*
 * Static conversions of loosely typed values (custom parameters, map values) to the types the
 * plug-ins work with; a missing or blank value gives null text, 0 or false.
 */
package kd.ssc.hstc.util;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 对象工具类
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static String getStringValOfObject(Object obj) {
        return obj == null ? null : obj.toString();
    }

    public static long getLongValOfObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        return obj == null || StringUtils.isBlank(obj.toString()) ? 0L : Long.parseLong(obj.toString().trim());
    }

    public static int getIntValOfObject(Object obj) {
        return (int) getLongValOfObject(obj);
    }

    public static boolean getBooleanValOfObject(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return obj != null && Boolean.parseBoolean(obj.toString().trim());
    }
}
