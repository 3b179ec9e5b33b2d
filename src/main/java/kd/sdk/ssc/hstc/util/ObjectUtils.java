/*
 * Object helpers of the task centre's SDK; they hand on to the project's kd.ssc.hstc.util.ObjectUtils.
 */
package kd.sdk.ssc.hstc.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return kd.ssc.hstc.util.ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return kd.ssc.hstc.util.ObjectUtils.isNotEmpty(value);
    }

    public static long getLongValOfObject(Object value) {
        return kd.ssc.hstc.util.ObjectUtils.getLongValOfObject(value);
    }
}
